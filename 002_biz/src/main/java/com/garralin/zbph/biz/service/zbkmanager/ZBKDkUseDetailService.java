/*
 * Changes the lock and output state of ZBKDkUseDetail records selected by an lsh, and lists
 * records for a batch of zbids.
 */
package com.garralin.zbph.biz.service.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKDkUseDetail;

import java.util.List;

public interface ZBKDkUseDetailService {
    void outputDkByLsh(String lsh);
    void unLockDkNotOutputByLsh(String lsh);
    List<ZBKDkUseDetail> findByZbids(List<String> dataZbids);

    void lockDkByLsh(String lsh);

    void unLockDkOutputByLsh(String lsh);

    void un0utputDkLockByLsh(String lsh);
}
