/*
 * Reads VerifyTask records by pid, by pid and type, or by status. It sets status fields by taskId
 * through bulk updates and deletes by pid.
 */
package com.garralin.zbph.biz.dao.base;

import com.garralin.zbph.biz.domain.base.VerifyTask;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

public interface VerifyTaskDao extends CrudRepository<VerifyTask, String>, JpaSpecificationExecutor<VerifyTask> {

    /**
     * Single result, so it throws if one pid has more than one row. findByPidAndType narrows the
     * match by type.
     */
    VerifyTask findByPid(String pid);

    VerifyTask findByPidAndType(String pid, String type);

    /**
     * Parameters bind by position in an order different from the text: ?1 is the taskId filter, ?2
     * the status and ?3 the ruleStatus.
     */
    @Query(" update VerifyTask v set v.status = ?2 , v.ruleStatus =?3 where v.taskId = ?1")
    @Modifying
    void updateStatus(String taskId, Integer status, Integer ruleStatus);

    /**
     * Sets only ruleStatus and leaves status untouched. The first argument is compared with
     * taskId.
     */
    @Query(" update VerifyTask v set v.ruleStatus = ?2 where v.taskId = ?1")
    @Modifying
    void updateRuleStatus(String taskNumber, Integer status);

    /**
     * A derived delete wrapped in a transaction that rolls back on any Exception.
     */
    @Transactional(rollbackFor = Exception.class)
    void deleteByPid(String id);

    /**
     * Returns every task with the given status, or an empty list.
     */
    List<VerifyTask> findByStatus(Integer status);
}
