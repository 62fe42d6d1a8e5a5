/*
 * Spring Data JPA repository for QdlxxSyncDetail records keyed by a String id.
 */
package com.garralin.zbph.biz.dao.zbsync;

import com.garralin.zbph.biz.domain.zbsync.QdlxxSyncDetail;

import org.springframework.data.jpa.repository.JpaRepository;

public interface QdlxxSyncRepository extends JpaRepository<QdlxxSyncDetail, String> {
}
