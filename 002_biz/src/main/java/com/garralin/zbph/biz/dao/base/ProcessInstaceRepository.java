/*
 * Loads ProcessInstance records by a list of ids. It also sets the process and check state codes,
 * with their display strings, on many instances in one statement.
 */
package com.garralin.zbph.biz.dao.base;

import com.garralin.zbph.biz.domain.base.ProcessInstance;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

public interface ProcessInstaceRepository  extends CrudRepository<ProcessInstance, String>, JpaSpecificationExecutor<ProcessInstance> {


    /**
     * Results follow the database's order, not the order of the ids, and ids with no row are
     * simply absent.
     */
    @Query("select u from ProcessInstance u where u.id in (?1)")
    List<ProcessInstance> findByIds(List<String> ids);

    /**
     * Flushes pending changes before the bulk update and clears the persistence context after it,
     * so entities loaded earlier must be re-read to see the new states. Returns the number of rows
     * changed.
     */
    @Transactional(rollbackFor = Exception.class)
    @Modifying(clearAutomatically = true, flushAutomatically = true)
    @Query("update ProcessInstance z set z.processState =?1,z.processStateStr=?2,z.checkstate =?3,z.checkStateStr=?4 where z.id in (?5)")
    int update(String processState, String processStateStr, String checkState, String checkStateStr, List<String> xmids);

}
