/*
 * Spring Data JPA repository for ZbsxSyncDetail records keyed by a String id.
 */
package com.garralin.zbph.biz.dao.zbsync;

import com.garralin.zbph.biz.domain.zbsync.ZbsxSyncDetail;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ZbsxSyncRepository extends JpaRepository<ZbsxSyncDetail, String> {
}
