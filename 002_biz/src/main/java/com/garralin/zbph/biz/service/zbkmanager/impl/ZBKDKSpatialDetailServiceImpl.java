/*
 * Reads and saves plot shapes by plot id. It also resolves shapes from indicator ids by going
 * through the dkid of the input rows.
 */
package com.garralin.zbph.biz.service.zbkmanager.impl;

import com.garralin.zbph.biz.dao.zbkmanager.ZBKDKSpatialDetailRepository;
import com.garralin.zbph.biz.dao.zbkmanager.ZBKInputDetailRepository;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKInputDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKSpatialDetail;
import com.garralin.zbph.biz.service.zbkmanager.ZBKDKSpatialDetailService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Plot shapes of ledger inputs, linked to the input rows through dkid.
 */
@Service
public class ZBKDKSpatialDetailServiceImpl implements ZBKDKSpatialDetailService {
    @Autowired
    private ZBKDKSpatialDetailRepository repository;
    @Autowired
    private ZBKInputDetailRepository inputDetailRepository;

    @Override
    public ZBKSpatialDetail findByDkId(String dkid) {
        return repository.findByDkid(dkid);
    }

    @Override
    public List<ZBKSpatialDetail> findByDkIds(List<String> dkids) {
        // An empty list gives a new empty list without calling the repository.
        return dkids.isEmpty() ? new ArrayList<>() : repository.findByDkids(dkids);
    }

    @Override
    public void saveOrUpdate(ZBKSpatialDetail spatialDetail) {
        // save inserts a new shape or updates the one with the same id.
        repository.save(spatialDetail);
    }

    @Override
    public List<ZBKSpatialDetail> findByZbids(List<String> zbids) {
        // Input rows without a dkid are dropped and repeated dkids are kept once, so several
        // indicators on one plot yield that plot's shape once; when no dkid is found, the result
        // is an empty list.
        List<String> dkids = inputDetailRepository.findListByIds(zbids).stream().map(ZBKInputDetail::getDkid)
                .filter(Objects::nonNull).distinct().collect(Collectors.toList());
        return findByDkIds(dkids);
    }
}
