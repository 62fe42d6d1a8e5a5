/*
 * CRUD for ProcessStateDict entries: list all, find by id or by processState, save-or-update
 * returning the entry, delete by id.
 */
package com.garralin.zbph.biz.service.base;

import com.garralin.zbph.biz.domain.base.ProcessStateDict;

import java.util.List;

public interface ProcessStateDictService {

    List<ProcessStateDict> findAll();

    ProcessStateDict findByState(String processState);

    ProcessStateDict saveOrUpdate(ProcessStateDict stateDict);

    void deleteById(String id);

    ProcessStateDict findById(String id);
}
