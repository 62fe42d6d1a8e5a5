/*
 * Spring Data JPA repository for ZbczmxSyncDetail records, adding one JPQL query that takes the
 * max of syncTime over all rows.
 */
package com.garralin.zbph.biz.dao.zbsync;

import com.garralin.zbph.biz.domain.zbsync.ZbczmxSyncDetail;

import java.util.Date;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface ZbczmxSyncRepository extends JpaRepository<ZbczmxSyncDetail, String> {

    /** 上次获取部级操作明细的时间，从未获取时为 null */
    @Query("select max(d.syncTime) from ZbczmxSyncDetail d")
    Date queryLastSyncTime();
}
