/*
 * Keeps process-state dictionary rows in a per-thread list and finds one by state name without
 * regard to case. Saves, deletes and id lookups go straight to ProcesStateDictRepository.
 * findByState reads through findAll, so it uses the cached list. Writes and the
 * ServletRequestHandledEvent listener reset the list, so the next findAll on that thread reloads.
 */
package com.garralin.zbph.biz.service.base.impl;

import cn.hutool.core.util.StrUtil;

import com.garralin.zbph.biz.dao.base.ProcesStateDictRepository;
import com.garralin.zbph.biz.domain.base.ProcessStateDict;
import com.garralin.zbph.biz.service.base.ProcessStateDictService;
import com.google.api.client.util.Lists;

import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Service;
import org.springframework.web.context.support.ServletRequestHandledEvent;

@Service
public class ProcessStateDictServiceImpl implements ProcessStateDictService , ApplicationListener<ServletRequestHandledEvent> {
    @Autowired
    private ProcesStateDictRepository procesStateDictRepository;

    /**
     * Holds one thread's loaded list; null means it is not loaded yet.
     */
    private ThreadLocal<List<ProcessStateDict>> threadDicts = new ThreadLocal<>();
    @Override
    public List<ProcessStateDict> findAll() {
        if( threadDicts.get()==null){
            threadDicts.set(Lists.newArrayList(procesStateDictRepository.findAll()));
        }
        return threadDicts.get();
    }

    @Override
    public ProcessStateDict findByState(String state) {
        List<ProcessStateDict> dictList = this.findAll();
        // Both sides are upper-cased, so "draft" matches a stored "DRAFT". The first match wins
        // and no match gives null. A null state, or an entry with a null getProcessState, throws
        // NullPointerException.
        return dictList.stream().filter(f -> f.getProcessState().toUpperCase().equals(state.toUpperCase()))
                .findFirst().orElse(null);
    }

    @Override
    public void onApplicationEvent(ServletRequestHandledEvent servletRequestHandledEvent) {
        threadDicts.set(null);
    }

    @Override
    public ProcessStateDict saveOrUpdate(ProcessStateDict dict) {
        if (StrUtil.isBlank(dict.getId())) {
            dict.setId(UUID.randomUUID().toString());
        }
        // The list is cleared before the save, so it is reset even if save throws.
        threadDicts.set(null);
        return procesStateDictRepository.save(dict);
    }

    @Override
    public void deleteById(String id) {
        procesStateDictRepository.deleteById(id);
        threadDicts.set(null);
    }

    @Override
    public ProcessStateDict findById(String id) {
        return procesStateDictRepository.findById(id).orElse(null);
    }
}
