/*
 * Looks up ZBKInputDetail records by zbid, a batch of zbids, a parent id, a srcid, or the zbxzqdm,
 * zblx and xmmc triple, and saves or updates one record.
 */
package com.garralin.zbph.biz.service.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKInputDetail;

import java.util.List;

public interface ZBKInputDetailService {
    ZBKInputDetail findByZbid(String zbid);
    List<ZBKInputDetail> findByZbids(List<String> zbids);
    List<ZBKInputDetail> findListBySid(String xmbh);
    List<ZBKInputDetail> findBySrcid(String srcid);
    ZBKInputDetail findByZbxzqdmAndZblxAndXmmc(String zbxzqdm, String zblx, String xmmc);
    void saveOrUpdate(ZBKInputDetail inputDetail);
}
