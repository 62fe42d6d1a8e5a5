/*
 * Queries and updates ZBKConfigDetail rows. Most lookups treat xzqdm as a prefix, so one code
 * returns the rows of every code that starts with it. The bulk updates set value and time by id,
 * or set a reason for an exact xzqdm and year.
 */
package com.garralin.zbph.biz.dao.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKConfigDetail;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface ZBKConfigDetailRepository extends CrudRepository<ZBKConfigDetail,String>, JpaSpecificationExecutor<ZBKConfigDetail> {
    /**
     * CONCAT('', ?1, '%') turns '3301' into '3301%', so '3301' and '330102' both match.
     */
    @Query("select u from ZBKConfigDetail u where u.xzqdm like CONCAT('',?1,'%') ")
    List<ZBKConfigDetail> findByXzqdm(String xzqdm);

    @Query("select u from ZBKConfigDetail u where u.xzqdm like CONCAT('',?1,'%') and u.year = ?2 ")
    List<ZBKConfigDetail> findByXzqdmAndYear(String xzqdm,String year);

    /**
     * Returns the rows whose pid is any element of the list.
     */
    @Query("select u from ZBKConfigDetail u where u.pid in ?1 ")
    List<ZBKConfigDetail> findByPids(List<String> pids);

    /**
     * Bulk update with no transaction of its own, so the caller must supply one. Entities already
     * loaded are not refreshed.
     */
    @Modifying
    @Query("update ZBKConfigDetail u set u.value = ?1,u.updateTime = ?2 where u.id = ?3 ")
    void updateValue(double value,Date updateTime,String id);

    /**
     * Unlike the lookups above, xzqdm is matched exactly here, and every row for that code and
     * year gets the same reason.
     */
    @Modifying
    @Query("update ZBKConfigDetail u set u.updateReason = ?1 where u.xzqdm = ?2 and u.year = ?3 ")
    void updateReason(String updateReason,String xzqdm,String year);

    /**
     * Exact match on all three fields; more than one match fails as non-unique.
     */
    ZBKConfigDetail findByXzqdmAndYearAndType(String xzqdm,String year,String type);

    /**
     * Prefix version of the previous lookup, returning every match.
     */
    @Query("select u from ZBKConfigDetail u where u.xzqdm like CONCAT('',?1,'%') and u.year = ?2 and u.type = ?3 ")
    List<ZBKConfigDetail> findListByXzqdmAndYearAndType(String xzqdm, String year,String type);
}
