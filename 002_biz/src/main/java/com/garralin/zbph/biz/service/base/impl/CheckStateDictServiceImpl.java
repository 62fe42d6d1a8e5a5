/*
 * Serves check-state dictionary rows from a repository behind a per-thread cache. findAll loads
 * every row once per thread, and findByState filters that list in memory. Saves, deletes and the
 * end of each handled servlet request clear the calling thread's list, so the next use on that
 * thread reloads from the repository.
 */
package com.garralin.zbph.biz.service.base.impl;

import cn.hutool.core.util.StrUtil;

import com.garralin.zbph.biz.dao.base.CheckStateDictRepository;
import com.garralin.zbph.biz.domain.base.CheckStateDict;
import com.garralin.zbph.biz.service.base.CheckStateDictService;
import com.google.api.client.util.Lists;

import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Service;
import org.springframework.web.context.support.ServletRequestHandledEvent;

/**
 * 审核状态字典，每个请求线程缓存一次全部字典行
 */
@Service
public class CheckStateDictServiceImpl implements CheckStateDictService, ApplicationListener<ServletRequestHandledEvent> {

    @Autowired
    private CheckStateDictRepository checkStateDictRepository;

    /**
     * Holds one list per thread while the service itself is a shared singleton.
     */
    private final ThreadLocal<List<CheckStateDict>> threadDicts = new ThreadLocal<>();

    @Override
    public List<CheckStateDict> findAll() {
        // Only null means not loaded; an empty table is cached as an empty list and not queried
        // again.
        if (threadDicts.get() == null) {
            threadDicts.set(Lists.newArrayList(checkStateDictRepository.findAll()));
        }
        return threadDicts.get();
    }

    @Override
    public CheckStateDict findByState(String checkState) {
        // Matching ignores case and returns the first hit, or null when nothing matches or
        // checkState is null.
        return findAll().stream().filter(f -> f.getCheckState() != null && f.getCheckState().equalsIgnoreCase(checkState))
                .findFirst().orElse(null);
    }

    @Override
    public CheckStateDict saveOrUpdate(CheckStateDict dict) {
        if (StrUtil.isBlank(dict.getId())) {
            dict.setId(UUID.randomUUID().toString());
        }
        // Only the calling thread's list is cleared; other threads keep their copy until their own
        // request ends.
        threadDicts.set(null);
        return checkStateDictRepository.save(dict);
    }

    @Override
    public void deleteById(String id) {
        checkStateDictRepository.deleteById(id);
        threadDicts.set(null);
    }

    @Override
    public CheckStateDict findById(String id) {
        // Reads the repository directly, bypassing the per-thread list.
        return checkStateDictRepository.findById(id).orElse(null);
    }

    @Override
    public void onApplicationEvent(ServletRequestHandledEvent event) {
        // Runs when a request finishes, so a pooled thread does not carry this request's rows into
        // the next one.
        threadDicts.set(null);
    }
}
