/*
 * Spring Data JPA repository for JczbkSyncDetail records keyed by a String id.
 */
package com.garralin.zbph.biz.dao.zbsync;

import com.garralin.zbph.biz.domain.zbsync.JczbkSyncDetail;

import org.springframework.data.jpa.repository.JpaRepository;

public interface JczbkSyncRepository extends JpaRepository<JczbkSyncDetail, String> {
}
