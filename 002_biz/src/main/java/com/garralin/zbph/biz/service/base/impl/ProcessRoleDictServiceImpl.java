/*
 * Keeps all process-role dictionary rows in a per-thread list and passes saves, deletes and id
 * lookups to ProcessRoleDictRepository. findAll fills a ThreadLocal on its first call and returns
 * that list afterwards. saveOrUpdate and deleteById clear the list after writing, so the next
 * findAll on the same thread reloads. The ServletRequestHandledEvent listener also clears it when
 * Spring reports a handled request.
 */
package com.garralin.zbph.biz.service.base.impl;

import com.garralin.zbph.biz.dao.base.ProcessRoleDictRepository;
import com.garralin.zbph.biz.domain.base.ProcessRoleDict;
import com.garralin.zbph.biz.service.base.ProcessRoleDictService;
import com.google.api.client.util.Lists;

import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Service;
import org.springframework.web.context.support.ServletRequestHandledEvent;

@Service
public class ProcessRoleDictServiceImpl implements ProcessRoleDictService, ApplicationListener<ServletRequestHandledEvent> {
    @Autowired
    private ProcessRoleDictRepository processRoleDictRepository;

    /**
     * Null means this thread has not loaded the rows yet. A value stays as long as the thread
     * lives, so reused threads depend on the clears below.
     */
    private ThreadLocal<List<ProcessRoleDict>> threadDicts = new ThreadLocal<>();

    @Override
    public List<ProcessRoleDict> findAll() {
        if (threadDicts.get() == null) {
            // Only the first call on a thread queries the repository. Later calls return the same
            // list object, so a caller that edits it changes what that thread sees next.
            threadDicts.set(Lists.newArrayList(processRoleDictRepository.findAll()));
        }
        return threadDicts.get();
    }

    @Override
    public ProcessRoleDict saveOrUpdate(ProcessRoleDict processRoleDict) {
        // A null or empty id gets a random UUID, so the save inserts a new row. Any other id is
        // kept as it is.
        if (processRoleDict.getId() == null || processRoleDict.getId().isEmpty()) {
            processRoleDict.setId(UUID.randomUUID().toString());
        }
        ProcessRoleDict saved = processRoleDictRepository.save(processRoleDict);
        // The clear comes after the save, so a save that throws leaves the cached list as it was.
        threadDicts.set(null);
        return saved;
    }

    @Override
    public void deleteById(String id) {
        processRoleDictRepository.deleteById(id);
        threadDicts.set(null);
    }

    @Override
    public ProcessRoleDict findById(String id) {
        return processRoleDictRepository.findById(id).orElse(null);
    }

    @Override
    public void onApplicationEvent(ServletRequestHandledEvent servletRequestHandledEvent) {
        // Clears the list for the thread that delivers the event.
        threadDicts.set(null);
    }
}
