/*
 * Spring Data JPA repository for JzzbSync records keyed by a String id.
 */
package com.garralin.zbph.biz.dao.zbsync;

import com.garralin.zbph.biz.domain.zbsync.JzzbSync;

import org.springframework.data.jpa.repository.JpaRepository;

public interface JzzbSyncRepository extends JpaRepository<JzzbSync, String> {
}
