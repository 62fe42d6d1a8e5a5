/*
 * Repository for ZBKSpatialDetail entities that looks rows up by dkid, either one value returning
 * a single entity or a list returning all matches.
 */
package com.garralin.zbph.biz.dao.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKSpatialDetail;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface ZBKDKSpatialDetailRepository extends CrudRepository<ZBKSpatialDetail, String>,JpaSpecificationExecutor<ZBKSpatialDetail> {
    /**
     * Single result, so two rows with the same dkid make the call fail.
     */
    @Query("select u from ZBKSpatialDetail u where u.dkid=?1")
    ZBKSpatialDetail findByDkid(String dkid);

    @Query("select u from ZBKSpatialDetail u where u.dkid in ?1")
    List<ZBKSpatialDetail> findByDkids(List<String> dkids);
}
