/*
 * Saves BaseCheckDetail records one at a time or as a list, and finds or deletes them by a process
 * id string.
 */
package com.garralin.zbph.biz.service.base;

import com.garralin.zbph.biz.domain.base.BaseCheckDetail;

import java.util.List;

public interface BaseCheckService {

    void saveOrUpdate(BaseCheckDetail detail);
    void batchSaveOrUpdate(List<BaseCheckDetail> detailList);

    List<BaseCheckDetail> findByProcessId(String processId);

    void deleteByProcessId(String processId);

}
