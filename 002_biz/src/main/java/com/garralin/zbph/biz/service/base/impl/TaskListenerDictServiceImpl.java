/*
 * Loads task-listener dictionary entries once per thread and finds one by name without regard to
 * case. findAll fills the ThreadLocal on its first call and returns that same list afterwards.
 * findByName filters that list. The ServletRequestHandledEvent listener empties the slot, so the
 * thread reloads after a handled request.
 */
package com.garralin.zbph.biz.service.base.impl;

import com.garralin.zbph.biz.dao.base.TaskListenerDictRepository;
import com.garralin.zbph.biz.domain.base.TaskListenerDetailDict;
import com.garralin.zbph.biz.service.base.TaskListenerDictService;
import com.google.api.client.util.Lists;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Service;
import org.springframework.web.context.support.ServletRequestHandledEvent;

@Service
public class TaskListenerDictServiceImpl implements TaskListenerDictService, ApplicationListener<ServletRequestHandledEvent> {
    @Autowired
    private TaskListenerDictRepository taskListenerDictRepository;

    private ThreadLocal<List<TaskListenerDetailDict>> threadDicts = new ThreadLocal<>();
    @Override
    public List<TaskListenerDetailDict> findAll() {
        if( threadDicts.get()==null){
            threadDicts.set(Lists.newArrayList(taskListenerDictRepository.findAll()));
        }
        return threadDicts.get();
    }

    @Override
    public TaskListenerDetailDict findByName(String name) {
        List<TaskListenerDetailDict> dictList = this.findAll();
        // Case is ignored on both sides, so "mylistener" matches "MyListener". The first match or
        // null is returned, and a null name throws NullPointerException.
        return dictList.stream().filter(f -> f.getName().toUpperCase().equals(name.toUpperCase()))
                .findFirst().orElse(null);
    }

    @Override
    public void onApplicationEvent(ServletRequestHandledEvent servletRequestHandledEvent) {
        threadDicts.set(null);
    }
}
