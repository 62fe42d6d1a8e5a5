/*
 * Spring Data repository for BaseTaskManage rows keyed by a String id. It adds two things to the
 * inherited CRUD and Specification queries: a status lookup that returns only ids, and a bulk
 * status update.
 */
package com.garralin.zbph.biz.dao.base;

import com.garralin.zbph.biz.domain.base.BaseTaskManage;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * 任务管理数据库操作
 */
@Repository
public interface BaseTaskManageRepository extends CrudRepository<BaseTaskManage, String>, JpaSpecificationExecutor<BaseTaskManage> {

    /**
     * Returns ids rather than entities, and only for rows whose source equals 1, so a row with
     * another source never appears even when its status matches. An unmatched status gives an
     * empty list.
     */
    @Query("select t.id from BaseTaskManage t where  t.status = ?1 and t.source = 1 ")
    List<String> findByStatus(Integer status);


    /**
     * Runs as a bulk JPQL update inside a transaction, joining the caller's transaction if one is
     * active, and rolls back on any Exception. The second argument is compared with the entity id.
     */
    @Transactional(rollbackFor = Exception.class)
    @Modifying
    @Query(" update BaseTaskManage t set t.status = ?1 where t.id = ?2")
    void updateStatus(Integer status, String variableId);
}
