/*
 * Repository for ZBKInputDetail rows. It looks them up by lsh, by a list of ids, by srcid, or as
 * one row by zbxzqdm, zblx and xmmc.
 */
package com.garralin.zbph.biz.dao.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKInputDetail;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface ZBKInputDetailRepository extends CrudRepository<ZBKInputDetail, String>, JpaSpecificationExecutor<ZBKInputDetail> {
    /**
     * Named BySid, but it filters on the lsh field.
     */
    @Query("select u from ZBKInputDetail u where u.lsh=?1")
    List<ZBKInputDetail> findListBySid(String lsh);

    /**
     * Returns the rows whose id is any element of the list; ids not found are skipped.
     */
    @Query("select u from ZBKInputDetail u where u.id in (?1)")
    List<ZBKInputDetail> findListByIds(List<String> ids);

    List<ZBKInputDetail> findBySrcid(String srcid);

    /**
     * Single-result derived query; several matches fail as non-unique.
     */
    ZBKInputDetail findByZbxzqdmAndZblxAndXmmc(String xzqdm,String zblx,String xmmc);
}
