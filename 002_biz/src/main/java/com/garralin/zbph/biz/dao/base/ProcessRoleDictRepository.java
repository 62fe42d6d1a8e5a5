/*
 * Finds ProcessRoleDict entries by role name, beside the inherited CRUD and Specification queries.
 */
package com.garralin.zbph.biz.dao.base;

import com.garralin.zbph.biz.domain.base.ProcessRoleDict;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface ProcessRoleDictRepository  extends CrudRepository<ProcessRoleDict, String>, JpaSpecificationExecutor<ProcessRoleDict> {

    /**
     * Exact match on rolename. An absent name gives null and a duplicated one throws.
     */
    @Query("select r from ProcessRoleDict r where r.rolename = ?1")
    ProcessRoleDict findByRolename(String rolename);
}
