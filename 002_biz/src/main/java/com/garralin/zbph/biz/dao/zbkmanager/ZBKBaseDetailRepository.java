/*
 * Reads ZBKBaseDetail rows either as one entity by exact xzqdm and zbnd, or as the most recently
 * updated raw row for each xzqdm through native SQL.
 */
package com.garralin.zbph.biz.dao.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKBaseDetail;

import java.util.List;
import java.util.Map;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * 占补库基础表数据存储dao
 */
@Repository
public interface ZBKBaseDetailRepository extends CrudRepository<ZBKBaseDetail, String>, JpaSpecificationExecutor<ZBKBaseDetail> {
    /**
     * Single result, so the xzqdm and zbnd pair must be unique or the call fails.
     */
    @Query("select z from ZBKBaseDetail z where z.xzqdm = ?1 and z.zbnd = ?2")
    ZBKBaseDetail queryByXzqdmAndZbnd(String xzqdm,String zbnd);

    /**
     * Groups by f_xzqdm to find its latest f_updatetime, then joins back to fetch those rows. If
     * two rows tie on that timestamp, both are returned. Each row is a map keyed by column name.
     */
    @Query(value = "select base.* from tb_zbph_zbk_base base inner join (select f_xzqdm, max(f_updatetime) as f_updatetime from tb_zbph_zbk_base group by f_xzqdm) as t on base.f_xzqdm = t.f_xzqdm and base.f_updatetime = t.f_updatetime",nativeQuery = true)
    List<Map<String,Object>> findLatestZBKData();
}
