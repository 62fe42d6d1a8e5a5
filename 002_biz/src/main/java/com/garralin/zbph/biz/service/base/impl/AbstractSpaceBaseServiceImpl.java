/*
 * Keeps a list of space block records for each project, stored in a repository whose delete and
 * lookup methods are keyed by xmid. The pid passed to each method is used as that key. saveCover
 * replaces the stored list in one transaction: it deletes the old rows, then saves the new and
 * existing entries together.
 */
package com.garralin.zbph.biz.service.base.impl;

import com.garralin.zbph.biz.dao.base.SpaceBaseRepository;
import com.garralin.zbph.biz.domain.base.BaseSpaceBlock;
import com.garralin.zbph.biz.service.base.SpaceBaseService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.transaction.annotation.Transactional;

public abstract class AbstractSpaceBaseServiceImpl<T extends BaseSpaceBlock, R extends SpaceBaseRepository> implements SpaceBaseService<T> {
    private R repository;

    /**
     * The repository is supplied by the subclass and used by every method in this class.
     */
    public AbstractSpaceBaseServiceImpl(R repository){
        this.repository = repository;
    }

    @Override
    public List findByPid(String pid) {
        // Returns a raw List as the repository gives it, with no conversion.
        return repository.findByXmid(pid);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveCover(List list, String pid){
        // Entries without an id are given a new random id. Entries that already have an id are
        // written back together with them.
        List<T> saveList = new ArrayList<>();
        List<T> keepList = new ArrayList<>();
        if (list != null){
            list.forEach(f->{
                T t = (T)f;
                if (StringUtils.isEmpty(t.getId())){
                    t.setId(UUID.randomUUID().toString());
                    saveList.add(t);
                } else {
                    keepList.add(t);
                }
            });
        }
        // When every entry already has an id, or the list is null or empty, nothing is deleted or
        // saved. The stored rows stay unchanged.
        if (!saveList.isEmpty()){
            saveList.addAll(keepList);
            // Existing rows for the pid are deleted before saving, so any stored entry missing
            // from the list is removed.
            repository.deleteByXmid(pid);
            repository.saveAll(saveList);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteByPid(String pid) {
        repository.deleteByXmid(pid);
    }
}
