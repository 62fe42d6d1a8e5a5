/*
 * Thin wrapper over ZBKInputDetailRepository that reads input rows by id, id list, batch, source
 * id, or region, type and project name, and saves a single row.
 */
package com.garralin.zbph.biz.service.zbkmanager.impl;

import com.garralin.zbph.biz.dao.zbkmanager.ZBKInputDetailRepository;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKInputDetail;
import com.garralin.zbph.biz.service.zbkmanager.ZBKInputDetailService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Input rows are the ledger indicators themselves, so a zbid is an input row id.
 */
@Service
public class ZBKInputDetailServiceImpl implements ZBKInputDetailService {
    @Autowired
    private ZBKInputDetailRepository repository;

    @Override
    public ZBKInputDetail findByZbid(String zbid) {
        // zbid must not be null, because Spring Data's findById rejects null; an unknown id gives
        // null.
        return repository.findById(zbid).orElse(null);
    }

    @Override
    public List<ZBKInputDetail> findByZbids(List<String> zbids) {
        return repository.findListByIds(zbids);
    }

    @Override
    public List<ZBKInputDetail> findListBySid(String lsh) {
        // The batch serial passed in as lsh is matched against the rows' sid.
        return repository.findListBySid(lsh);
    }

    @Override
    public List<ZBKInputDetail> findBySrcid(String srcid) {
        return repository.findBySrcid(srcid);
    }

    @Override
    public ZBKInputDetail findByZbxzqdmAndZblxAndXmmc(String zbxzqdm, String zblx, String xmmc) {
        return repository.findByZbxzqdmAndZblxAndXmmc(zbxzqdm, zblx, xmmc);
    }

    @Override
    public void saveOrUpdate(ZBKInputDetail inputDetail) {
        // save inserts a new row or updates the row with the same id.
        repository.save(inputDetail);
    }
}
