/*
 * Exposes only the inherited CRUD and Specification operations for XfsbcgdLxPzd entities with
 * String ids, with no queries of its own.
 */
package com.garralin.zbph.biz.dao.xfsbcgdlx;

import com.garralin.zbph.biz.domain.xfsbcgdlx.XfsbcgdLxPzd;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface XfsbcgdLxPzdRepository extends CrudRepository<XfsbcgdLxPzd, String>,
        JpaSpecificationExecutor<XfsbcgdLxPzd> {
}
