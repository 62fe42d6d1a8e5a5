/*
 * Declares lookups over ZBKDKDetail records: fetches by one id or a batch of ids, list fetches
 * keyed by xmbh, dkbh or lsh, existence checks by dkbh or xmbh, and filtered queries that return
 * one page or an iterator.
 */
package com.garralin.zbph.biz.service.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKDKDetail;

import java.util.Iterator;
import java.util.List;

import org.springframework.data.domain.Page;

public interface ZBKDKDetailService {
    List<ZBKDKDetail> findListByXmbh(String xmbh);
    List<ZBKDKDetail> findListByXmbhs(List<String> xmbhs);
    List<ZBKDKDetail> sumListByXmbhs(List<String> xmbhs);
    ZBKDKDetail findById(String id);
    ZBKDKDetail findById(String id, boolean loadRefs);
    List<ZBKDKDetail> findByIds(List<String> ids);
    List<ZBKDKDetail> findByIds(List<String> ids, boolean loadRefs);
    Page<ZBKDKDetail> queryByFilter(String filterItems, String sortItems, int page, int size, boolean loadRefs);
    /**
     * This is the unpaged form of the query above: matches come through an Iterator instead of a
     * Page.
     */
    Iterator<ZBKDKDetail> queryByFilter(String filterItems, String sortItems, boolean loadRefs);
    boolean exsitByDkbh(String dkbh);
    List<ZBKDKDetail> findListByDkbh(String dkbh);

    List<ZBKDKDetail> findListByLsh(String lsh);

    boolean exsitByXmbh(String xmbh);
}
