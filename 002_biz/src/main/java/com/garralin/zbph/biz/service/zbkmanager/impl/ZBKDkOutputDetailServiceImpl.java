/*
 * Thin wrapper over ZBKDkOutputDetailRepository that fetches one output shape row by its output
 * row id (ckmxid), lists a batch's rows by sid and deletes them by lsh.
 */
package com.garralin.zbph.biz.service.zbkmanager.impl;

import com.garralin.zbph.biz.dao.zbkmanager.ZBKDkOutputDetailRepository;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKDkOutputDetail;
import com.garralin.zbph.biz.service.zbkmanager.ZBKDkOutputDetailService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Shapes of output rows (project.inputZbkSpatial.enable), keyed by batch sid and output row id.
 */
@Service
public class ZBKDkOutputDetailServiceImpl implements ZBKDkOutputDetailService {
    @Autowired
    private ZBKDkOutputDetailRepository repository;

    @Override
    public ZBKDkOutputDetail findByCkmxid(String ckmxid) {
        return repository.findByCkmxid(ckmxid);
    }

    @Override
    public List<ZBKDkOutputDetail> findListBySid(String sid) {
        // ZBKDkUseDetailServiceImpl.outputDkByLsh reads these same rows by sid to move shapes from
        // remaining to used.
        return repository.findListBySid(sid);
    }

    @Override
    public void deleteByLsh(String lsh) {
        repository.deleteByLsh(lsh);
    }
}
