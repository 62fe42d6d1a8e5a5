/*
 * Lists ZBKDkOutputDetailGC records under one parent id and deletes records by lsh.
 */
package com.garralin.zbph.biz.service.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKDkOutputDetailGC;

import java.util.List;

public interface ZBKDkOutputDetailGCService {
    List<ZBKDkOutputDetailGC> findListBySid(String outputdetailId);

    void deleteByLsh(String lsh);
}
