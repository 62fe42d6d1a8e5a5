/*
 * Finds a ZBKDkOutputDetail by ckmxid, lists records under a parent id, and deletes records by
 * lsh.
 */
package com.garralin.zbph.biz.service.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKDkOutputDetail;

import java.util.List;

public interface ZBKDkOutputDetailService {

    ZBKDkOutputDetail findByCkmxid(String ckmxid);
    List<ZBKDkOutputDetail> findListBySid(String outDkDetailId);

    void deleteByLsh(String lsh);
}
