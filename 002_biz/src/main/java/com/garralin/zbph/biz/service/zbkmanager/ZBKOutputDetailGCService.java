/*
 * Reads ZBKOutputDetailGC records by parent id, by filter string, by a list of ids, or by lsh with
 * czlx and zbid. Saves or deletes one record, or deletes records by lsh.
 */
package com.garralin.zbph.biz.service.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKOutputDetailGC;

import java.util.List;

public interface ZBKOutputDetailGCService {
    List<ZBKOutputDetailGC> findListBySid(String djid);
    List<ZBKOutputDetailGC> findByFilter(String filterItems);
    void saveOrUpdate(ZBKOutputDetailGC zbkOutputDetailGC);
    void delete(ZBKOutputDetailGC zbkOutputDetailGC);

    void deleteByLsh(String lsh);

    List<ZBKOutputDetailGC> findByIds(List<String> gcids);

    List<ZBKOutputDetailGC> findListByCzlx(String lsh, String czlx, String zbid);
}
