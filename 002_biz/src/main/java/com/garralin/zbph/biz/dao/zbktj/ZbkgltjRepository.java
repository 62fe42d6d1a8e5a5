/*
 * Spring Data repository for Zbkgltj rows keyed by the composite ZbkgltjId, with lookups by
 * zbxzqdm, zblx and pcode.
 */
package com.garralin.zbph.biz.dao.zbktj;

import com.garralin.zbph.biz.domain.zbktj.Zbkgltj;
import com.garralin.zbph.biz.domain.zbktj.ZbkgltjId;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface ZbkgltjRepository extends CrudRepository<Zbkgltj, ZbkgltjId>, JpaSpecificationExecutor<Zbkgltj> {

    /**
     * Derived query expecting at most one row: Spring Data returns null when none matches and
     * throws when several do.
     */
    Zbkgltj findZbkgltjByZbxzqdmAndZblx(String zbxzqdm, String zblx);

    @Query("select u from Zbkgltj u where u.zbxzqdm = ?1 and u.zblx in ?2")
    List<Zbkgltj> findZbkgltjByZbxzqdmAndZblxs(String zbxzqdm, List<String> zblxs);

    List<Zbkgltj> findZbkgltjByPcodeAndZblx(String pcode, String zblx);
}
