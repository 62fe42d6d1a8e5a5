/*
 * Looks up ProcessStateDict entries by their processState code, alongside the inherited CRUD and
 * Specification queries.
 */
package com.garralin.zbph.biz.dao.base;

import com.garralin.zbph.biz.domain.base.ProcessStateDict;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * @管理字典数据库操作
 */
public interface ProcesStateDictRepository extends CrudRepository<ProcessStateDict, String>, JpaSpecificationExecutor<ProcessStateDict> {
    /**
     * A single-result query: an unknown code gives null, and a code present on several rows
     * throws.
     */
    @Query(" select z from ProcessStateDict z where z.processState = ?1")
    ProcessStateDict findByState(String state);

}
