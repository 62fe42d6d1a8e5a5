/*
 * Reads TaskListenerDetailDict entries, either all of them or one by name.
 */
package com.garralin.zbph.biz.service.base;

import com.garralin.zbph.biz.domain.base.TaskListenerDetailDict;

import java.util.List;

public interface TaskListenerDictService {
    List<TaskListenerDetailDict> findAll();

    TaskListenerDetailDict findByName(String name);

}
