/*
 * Thin wrapper over ZBKDkOutputDetailGCRepository that reads a batch's lock shape rows by sid and
 * deletes them by lsh.
 */
package com.garralin.zbph.biz.service.zbkmanager.impl;

import com.garralin.zbph.biz.dao.zbkmanager.ZBKDkOutputDetailGCRepository;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKDkOutputDetailGC;
import com.garralin.zbph.biz.service.zbkmanager.ZBKDkOutputDetailGCService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Shapes of lock rows (project.inputZbkSpatial.enable), keyed by batch sid.
 */
@Service
public class ZBKDkOutputDetailGCServiceImpl implements ZBKDkOutputDetailGCService {
    @Autowired
    private ZBKDkOutputDetailGCRepository repository;

    @Override
    public List<ZBKDkOutputDetailGC> findListBySid(String sid) {
        return repository.findListBySid(sid);
    }

    /**
     * Deletion is keyed by lsh, while reading is keyed by sid; ZBKDkUseDetailServiceImpl reads
     * these rows by sid to move locked shapes.
     */
    @Override
    public void deleteByLsh(String lsh) {
        repository.deleteByLsh(lsh);
    }
}
