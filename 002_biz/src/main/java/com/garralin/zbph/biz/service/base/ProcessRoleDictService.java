/*
 * CRUD for ProcessRoleDict entries: list all, find by id, save-or-update returning the entry,
 * delete by id.
 */
package com.garralin.zbph.biz.service.base;

import com.garralin.zbph.biz.domain.base.ProcessRoleDict;

import java.util.List;

public interface ProcessRoleDictService {

    List<ProcessRoleDict> findAll();

    ProcessRoleDict saveOrUpdate(ProcessRoleDict roleDict);

    void deleteById(String id);

    ProcessRoleDict findById(String id);
}
