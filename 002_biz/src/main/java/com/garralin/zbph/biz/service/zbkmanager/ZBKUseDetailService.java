/*
 * Saves ZBKUseDetail records and lists them by zbid. Applies output, lock and unlock changes,
 * selected either by xzqdm with minmj, maxmj and maxzj bounds or, in the ByLsh forms, by a jobId;
 * each change returns an int.
 */
package com.garralin.zbph.biz.service.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKUseDetail;

import java.util.List;

public interface ZBKUseDetailService {
    void saveOrUpdate(ZBKUseDetail useDetail);
    int output(String xzqdm, double minmj, double maxmj, double maxzj);
    int un0utputLock(String xzqdm, double minmj, double maxmj, double maxzj);
    int lock(String xzqdm, double minmj, double maxmj, double maxzj);
    int unLockOutput(String xzqdm, double minmj, double maxmj, double maxzj);
    int unLockNotOutput(String xzqdm, double minmj, double maxmj, double maxzj);
    int outputByLsh(String jobId);
    int un0utputLockByLsh(String jobId);
    int lockByLsh(String jobId);
    int unLockOutputByLsh(String jobId);
    int unLockNotOutputByLsh(String jobId);
    List<ZBKUseDetail> findByZbids(List<String> zbids);
}
