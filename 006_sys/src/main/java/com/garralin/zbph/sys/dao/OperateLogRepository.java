/*
 * Repository for OperateLog records keyed by a String id, offering only inherited CRUD and
 * specification filtering.
 */
package com.garralin.zbph.sys.dao;

import com.garralin.zbph.sys.domain.OperateLog;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface OperateLogRepository extends CrudRepository<OperateLog, String>, JpaSpecificationExecutor<OperateLog> {



}
