/*
 * Spring Data repository for ZbkgltjGs rows keyed by the composite ZbkgltjGsId, with lookups by
 * zbxzqdm, zblx and pcode.
 */
package com.garralin.zbph.biz.dao.zbktj;

import com.garralin.zbph.biz.domain.zbktj.ZbkgltjGs;
import com.garralin.zbph.biz.domain.zbktj.ZbkgltjGsId;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface ZbkgltjGsRepository extends CrudRepository<ZbkgltjGs, ZbkgltjGsId>, JpaSpecificationExecutor<ZbkgltjGs> {

    /**
     * Derived query expecting at most one row: Spring Data returns null when none matches and
     * throws when several do.
     */
    ZbkgltjGs findZbkgltjGsByZbxzqdmAndZblx(String zbxzqdm, String zblx);

    @Query("select u from ZbkgltjGs u where u.zbxzqdm = ?1 and u.zblx in ?2")
    List<ZbkgltjGs> findZbkgltjGsByZbxzqdmAndZblxs(String zbxzqdm, List<String> zblxs);

    List<ZbkgltjGs> findZbkgltjGsByPcodeAndZblx(String pcode, String zblx);
}
