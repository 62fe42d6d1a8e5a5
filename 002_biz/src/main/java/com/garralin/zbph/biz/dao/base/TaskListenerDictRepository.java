/*
 * Looks up TaskListenerDetailDict entries by name, in addition to the inherited CRUD and
 * Specification queries.
 */
package com.garralin.zbph.biz.dao.base;

import com.garralin.zbph.biz.domain.base.TaskListenerDetailDict;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * @管理字典数据库操作
 */
public interface TaskListenerDictRepository extends CrudRepository<TaskListenerDetailDict, String>, JpaSpecificationExecutor<TaskListenerDetailDict> {
    /**
     * Returns one entity: null if no entry has the name, and an exception if several do.
     */
    @Query(" select z from TaskListenerDetailDict z where z.name = ?1")
    TaskListenerDetailDict findByName(String name);

}
