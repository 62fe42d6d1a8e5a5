/*
 * Spring Data JPA repository for BjjkqqjlSyncDetail records keyed by String, with paging, batch
 * and Specification queries.
 */
package com.garralin.zbph.biz.dao.zbsync;

import com.garralin.zbph.biz.domain.zbsync.BjjkqqjlSyncDetail;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface BjjkqqjlSyncRepository extends JpaRepository<BjjkqqjlSyncDetail, String>, JpaSpecificationExecutor<BjjkqqjlSyncDetail> {
}
