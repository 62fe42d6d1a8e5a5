/*
 * Reads ZBKDKDetail parcel rows by xmbh, dkbh or sid. It can also sum six area fields per xmbh
 * into new ZBKDKDetail objects.
 */
package com.garralin.zbph.biz.dao.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKDKDetail;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface ZBKDKDetailRepository extends CrudRepository<ZBKDKDetail, String>,JpaSpecificationExecutor<ZBKDKDetail>{
    @Query("select u from ZBKDKDetail u where u.xmbh=?1")
    List<ZBKDKDetail> findListByXmbh(String xmbh);

    /**
     * Returns the rows whose xmbh is any element of the list.
     */
    @Query("select u from ZBKDKDetail u where u.xmbh in ?1")
    List<ZBKDKDetail> findListByXmbhs(List<String> xmbhs);

    /**
     * Constructor expression: ZBKDKDetail needs a constructor taking xmbh and six numbers in this
     * order. It gives one row per xmbh, so gdmj values of 1.5 and 2.0 give 3.5.
     */
    @Query("select new ZBKDKDetail(u.xmbh,sum(u.gdmj),sum(u.stmj),sum(u.gdmjyy),sum(u.stmjyy),sum(u.gdmjsy),sum(u.stmjsy)) from ZBKDKDetail u where u.xmbh in ?1 group by u.xmbh")
    List<ZBKDKDetail> sumListByXmbhs(List<String> xmbhs);

    @Query("select u from ZBKDKDetail u where u.dkbh=?1")
    List<ZBKDKDetail> findListByDkbh(String dkbh);

    /**
     * The parameter is named lsh but is compared with the sid field.
     */
    @Query("select u from ZBKDKDetail u where u.sid=?1")
    List<ZBKDKDetail> findListByLsh(String lsh);

    /**
     * Overload that also requires zbxzqdm to match exactly.
     */
    @Query("select u from ZBKDKDetail u where u.dkbh=?1 and u.zbxzqdm=?2")
    List<ZBKDKDetail> findListByDkbh(String dkbh, String zbxzqdm);
}
