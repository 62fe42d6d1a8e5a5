/*
 * Looks up CheckStateDict dictionary entries by their checkState code, alongside the inherited
 * CRUD and Specification queries.
 */
package com.garralin.zbph.biz.dao.base;

import com.garralin.zbph.biz.domain.base.CheckStateDict;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * @管理字典数据库操作
 */
public interface CheckStateDictRepository extends CrudRepository<CheckStateDict, String>, JpaSpecificationExecutor<CheckStateDict> {
    /**
     * Returns a single entity, so a code stored on several rows makes the call throw rather than
     * pick one. An unknown code gives null.
     */
    @Query(" select z from CheckStateDict z where z.checkState = ?1")
    CheckStateDict findByState(String state);

}
