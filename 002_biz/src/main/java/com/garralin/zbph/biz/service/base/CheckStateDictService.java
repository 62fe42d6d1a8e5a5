/*
 * CRUD for CheckStateDict entries: list all, look up by id or processState, save-or-update
 * returning the entry, delete by id.
 */
package com.garralin.zbph.biz.service.base;

import com.garralin.zbph.biz.domain.base.CheckStateDict;

import java.util.List;

public interface CheckStateDictService {

    List<CheckStateDict> findAll();

    CheckStateDict findByState(String processState);

    CheckStateDict saveOrUpdate(CheckStateDict stateDict);

    void deleteById(String id);

    CheckStateDict findById(String id);
}
