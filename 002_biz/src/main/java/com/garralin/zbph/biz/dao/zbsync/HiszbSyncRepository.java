/*
 * Spring Data JPA repository for HiszbSync records keyed by a String id.
 */
package com.garralin.zbph.biz.dao.zbsync;

import com.garralin.zbph.biz.domain.zbsync.HiszbSync;

import org.springframework.data.jpa.repository.JpaRepository;

public interface HiszbSyncRepository extends JpaRepository<HiszbSync, String> {
}
