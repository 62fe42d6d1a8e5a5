/*
 * Reads ZBKSpatialDetail records by one dkid, by a batch of dkids or by a batch of zbids, and
 * saves or updates one record at a time.
 */
package com.garralin.zbph.biz.service.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKSpatialDetail;

import java.util.List;

public interface ZBKDKSpatialDetailService {
    ZBKSpatialDetail findByDkId(String dkid);
    List<ZBKSpatialDetail> findByDkIds(List<String> dkids);
    void saveOrUpdate(ZBKSpatialDetail spatialDetail);
    List<ZBKSpatialDetail> findByZbids(List<String> zbids);
}
