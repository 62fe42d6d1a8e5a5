/*
 * Repository for ProjectGdbhCbbcgdYjk records. It looks a record up by yjbh, reads the highest
 * sort value, and changes the status or ruleStatus of one row by id through bulk JPQL updates.
 */
package com.garralin.zbph.biz.dao.xfsbcgdyj;

import com.garralin.zbph.biz.domain.base.ProjectGdbhCbbcgdYjk;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

public interface ProjectGdbhCbbcgdYjkRepository extends CrudRepository<ProjectGdbhCbbcgdYjk, String>
        ,JpaSpecificationExecutor<ProjectGdbhCbbcgdYjk> {
    /**
     * Returns a single entity, so two rows sharing a yjbh make the call fail with a non-unique
     * result error.
     */
    @Query(" select y from ProjectGdbhCbbcgdYjk y where y.yjbh = ?1 ")
    ProjectGdbhCbbcgdYjk findByYjbh(String yjbh);

    /**
     * Over an empty table max returns null, so the Integer must be checked before arithmetic; a
     * largest sort of 7 returns 7.
     */
    @Query(" select max(y.sort) from ProjectGdbhCbbcgdYjk y")
    Integer queryMaxSort();

    /**
     * Each update commits in its own transaction and rolls back on any exception. Because it is a
     * bulk update, entities already loaded keep their old status.
     */
    @Transactional(rollbackFor = Exception.class)
    @Modifying
    @Query(" update ProjectGdbhCbbcgdYjk y set y.status = ?2 where y.id = ?1  ")
    void updateStatus(String id,Integer status);

    @Transactional(rollbackFor = Exception.class)
    @Modifying
    @Query(" update ProjectGdbhCbbcgdYjk y set y.ruleStatus = ?2 where y.id = ?1  ")
    void updateRuleStatus(String id,Integer ruleStatus);
}
