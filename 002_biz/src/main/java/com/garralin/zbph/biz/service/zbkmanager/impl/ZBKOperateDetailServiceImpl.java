/*
 * Builds batch summary records from output or input rows, and also stores, pages, counts and
 * deletes them. Both builders group rows in a LinkedHashMap keyed by batch, indicator region,
 * indicator type and operation type. When a key is first seen, newDetail creates a record with a
 * fresh UUID and the unsynchronised flag, and that first row fills the descriptive fields; add
 * then sums area and capacity over every row of the group. The input builder also links a record
 * to the operate record of the output it reverts. Both builders return the records unsaved, and
 * saveOrUpdate stores them.
 */
package com.garralin.zbph.biz.service.zbkmanager.impl;

import com.garralin.base.support.QueryParamUtil;
import com.garralin.base.support.QuerySpecification;
import com.garralin.zbph.biz.dao.zbkmanager.ZBKOperateDetailRepository;
import com.garralin.zbph.biz.dao.zbkmanager.ZBKOutputDetailRepository;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKInputDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOperateDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOutputDetail;
import com.garralin.zbph.biz.service.zbkmanager.ZBKOperateDetailService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

/**
 * One operate record sums a batch (lsh) per indicator region, indicator type and operation type;
 * new records are not yet synchronised (syncFlag "0").
 */
@Service
public class ZBKOperateDetailServiceImpl implements ZBKOperateDetailService {
    private static final String NOT_SYNCED = "0";

    @Autowired
    private ZBKOperateDetailRepository repository;
    @Autowired
    private ZBKOutputDetailRepository outputRepository;

    @Override
    public Page<ZBKOperateDetail> queryByFilter(String filterItems, String sortItems, int page, int size) {
        // page is 1-based and is converted to PageRequest's 0-based index.
        return repository.findAll((Specification<ZBKOperateDetail>) new QuerySpecification<ZBKOperateDetail>(filterItems),
                PageRequest.of(page - 1, size, QueryParamUtil.parseSortParams(sortItems)));
    }

    @Override
    public List<ZBKOperateDetail> getOutputOperateDetail(List<ZBKOutputDetail> outputDetails) {
        Map<String, ZBKOperateDetail> groups = new LinkedHashMap<>();
        for (ZBKOutputDetail f : outputDetails) {
            // Key parts are joined with |, and a null part joins as "null", so such rows still
            // group together; groups keep the order in which they were first seen.
            ZBKOperateDetail d = groups.computeIfAbsent(String.join("|", f.getSid(), f.getZbxzqdm(), f.getZblx(), f.getCzlx()), k -> {
                // Only the group's first row sets the region, project, date and user fields; later
                // rows with other values there only add to the sums.
                ZBKOperateDetail n = newDetail(f.getSid(), f.getCzlx(), f.getZblx(), f.getZbxzqdm(), f.getZbxzqmc());
                n.setCzxzqdm(f.getCzxzqdm());
                n.setCzxzqmc(f.getCzxzqmc());
                n.setXmbh(f.getXmbh());
                n.setXmmc(f.getXmmc());
                n.setDate(f.getDate());
                n.setUserid(f.getUserid());
                n.setUsername(f.getUsername());
                return n;
            });
            // For example, two rows of one group with gdmj 1.5 and 2.0 give a record with gdmj
            // 3.5.
            add(d, f.getGdmj(), f.getStmj(), f.getCnzb());
        }
        return new ArrayList<>(groups.values());
    }

    @Override
    public List<ZBKOperateDetail> getInputOperateDetail(List<ZBKInputDetail> inputDetails) {
        Map<String, ZBKOperateDetail> groups = new LinkedHashMap<>();
        for (ZBKInputDetail f : inputDetails) {
            // Groups as for outputs, except that the batch part of the key comes from lsh instead
            // of sid.
            ZBKOperateDetail d = groups.computeIfAbsent(String.join("|", f.getLsh(), f.getZbxzqdm(), f.getZblx(), f.getCzlx()), k -> {
                ZBKOperateDetail n = newDetail(f.getLsh(), f.getCzlx(), f.getZblx(), f.getZbxzqdm(), f.getZbxzqmc());
                n.setCzxzqdm(f.getCzxzqdm());
                n.setCzxzqmc(f.getCzxzqmc());
                n.setXmbh(f.getXmbh());
                n.setXmmc(f.getXmmc());
                n.setDate(f.getDate());
                n.setUserid(f.getUserid());
                n.setUsername(f.getUsername());
                // an input that reverts an output is linked to that output's operate record by its serial
                if (f.getSrcid() != null) {
                    // srcid names an output row, whose sid, region and type find that output's
                    // operate record, and that record's getLsh_2 becomes gllsh. A missing output
                    // row, or a null from findByLsh (which map turns into empty), leaves gllsh
                    // unset, and only the group's first row triggers this lookup.
                    outputRepository.findById(f.getSrcid()).map(o -> repository.findByLsh(o.getSid(), o.getZbxzqdm(), o.getZblx()))
                            .ifPresent(o -> n.setGllsh(o.getLsh_2()));
                }
                return n;
            });
            add(d, f.getGdmj(), f.getStmj(), f.getCnzb());
        }
        return new ArrayList<>(groups.values());
    }

    private static ZBKOperateDetail newDetail(String lsh, String czlx, String zblx, String zbxzqdm, String zbxzqmc) {
        ZBKOperateDetail n = new ZBKOperateDetail();
        n.setId(UUID.randomUUID().toString());
        n.setLsh(lsh);
        n.setCzlx(czlx);
        n.setZblx(zblx);
        n.setZbxzqdm(zbxzqdm);
        n.setZbxzqmc(zbxzqmc);
        n.setSyncFlag(NOT_SYNCED);
        return n;
    }

    /**
     * Adds one row's figures to the running totals of its record.
     */
    private static void add(ZBKOperateDetail d, double gdmj, double stmj, double cnzb) {
        d.setGdmj(d.getGdmj() + gdmj);
        d.setStmj(d.getStmj() + stmj);
        d.setCnzb(d.getCnzb() + cnzb);
    }

    @Override
    public void saveOrUpdate(ZBKOperateDetail zbkOperateDetail) {
        repository.save(zbkOperateDetail);
    }

    @Override
    public void saveOrUpdate(List<ZBKOperateDetail> zbkOperateDetailList) {
        // Saves the whole list in one repository call.
        repository.saveAll(zbkOperateDetailList);
    }

    @Override
    public Long queryTotal(String lsh) {
        // Counts a batch's operate records by loading them all and taking the size of the list.
        return (long) repository.findByLsh(lsh).size();
    }

    @Override
    public void deleteByLsh(String lsh) {
        repository.deleteByLsh(lsh);
    }
}
