/*
 * Looks up BaseLsh records by their key column, besides the inherited CRUD and Specification
 * queries.
 */
package com.garralin.zbph.biz.dao.base;

import com.garralin.zbph.biz.domain.base.BaseLsh;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface LshRepository extends CrudRepository<BaseLsh, String>, JpaSpecificationExecutor<BaseLsh> {


    /**
     * Exact match on key. Gives null when the key is absent and throws when it occurs on several
     * rows.
     */
    @Query("select u from BaseLsh u where u.key = ?1")
    BaseLsh findByKeyey(String key);
}
