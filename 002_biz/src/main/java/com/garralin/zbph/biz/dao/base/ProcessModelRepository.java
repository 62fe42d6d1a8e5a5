/*
 * Finds ProcessModel records by id list, name or group code, and counts the models in a group.
 */
package com.garralin.zbph.biz.dao.base;

import com.garralin.zbph.biz.domain.base.ProcessModel;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface ProcessModelRepository extends CrudRepository<ProcessModel, String>, JpaSpecificationExecutor<ProcessModel> {


    @Query(" select z from ProcessModel z where z.id in ?1 ")
    List<ProcessModel> findByIds(List<String> idlist);

    /**
     * Gives null for an unknown name and throws when several models share it.
     */
    @Query(" select z from ProcessModel z where z.name = ?1")
    ProcessModel findByName(String name);

    /**
     * Matches on the group property, the same one countByGroup counts by, so for a given code the
     * count equals the size of this list.
     */
    @Query(" select z from ProcessModel z where z.group = ?1")
    List<ProcessModel> findByGroup(String groupCode);

    long countByGroup(String groupCode);
}
