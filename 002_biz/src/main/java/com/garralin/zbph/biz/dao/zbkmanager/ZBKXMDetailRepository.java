/*
 * Provides CRUD and specification queries for ZBKXMDetail entities keyed by String, with no custom
 * methods.
 */
package com.garralin.zbph.biz.dao.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKXMDetail;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface ZBKXMDetailRepository extends CrudRepository<ZBKXMDetail, String>, JpaSpecificationExecutor<ZBKXMDetail> {
}
