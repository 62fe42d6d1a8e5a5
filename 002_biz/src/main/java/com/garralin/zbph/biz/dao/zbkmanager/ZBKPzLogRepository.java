/*
 * Provides plain CRUD and specification queries for ZBKPzLog entities keyed by String, with no
 * custom queries.
 */
package com.garralin.zbph.biz.dao.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKPzLog;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ZBKPzLogRepository extends CrudRepository<ZBKPzLog,String>, JpaSpecificationExecutor<ZBKPzLog> {



}
