/*
 * Copies ZBKBaseDetail rows from a remote service into the local repository and answers queries
 * over that copy. syncInfo asks ZbsyncService for one xzqdm and year, then inserts or updates each
 * returned row, keyed by that row's own xzqdm and zbnd. The list and page queries build a
 * Specification from a filter string and sort by newest update first unless a sort string is
 * given.
 */
package com.garralin.zbph.biz.service.zbkmanager.impl;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.fastjson.JSONObject;
import com.garralin.base.support.QueryParamUtil;
import com.garralin.base.support.QuerySpecification;
import com.garralin.zbph.biz.dao.zbkmanager.ZBKBaseDetailRepository;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKBaseDetail;
import com.garralin.zbph.biz.service.zbkmanager.ZBKBaseService;
import com.garralin.zbph.biz.service.zbsync.ZbsyncService;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class ZBKBaseServiceImpl implements ZBKBaseService {

    @Autowired
    private ZBKBaseDetailRepository repository;
    @Autowired
    private ZbsyncService zbsyncService;

    @Override
    public void syncInfo(String xzqdm, String year) {
        JSONObject paramJson = new JSONObject();
        //指标行政区
        paramJson.put("xzqdm", xzqdm);
        //指标年度
        paramJson.put("zbnd", year);
        JSONObject info = zbsyncService.createHttp(paramJson, "/index/getAllzb");
        List<ZBKBaseDetail> datas = info.getJSONArray("data").toJavaList(ZBKBaseDetail.class);
        for (ZBKBaseDetail data : datas) {
            //查询此行政区此同步年度是否已经有过
            ZBKBaseDetail detail = this.repository.queryByXzqdmAndZbnd(data.getXzqdm(), data.getZbnd());
            if (detail == null) {
                data.setId(UUID.randomUUID().toString());
                detail = data;
            } else {
                // An existing row takes every property from the reply except id, so save updates
                // the stored row instead of inserting another.
                BeanUtil.copyProperties(data, detail, "id");
            }
            // This timestamp drives the default SORT_updatetime_DESC ordering used below.
            detail.setUpdatetime(new Date());
            this.repository.save(detail);
        }
    }

    @Override
    public ZBKBaseDetail queryInfo(String id) {
        // Returns null instead of throwing when no row has this id.
        return this.repository.findById(id).orElse(null);
    }

    @Override
    public List<ZBKBaseDetail> queryList(String filterParam, String sortParam) {
        // A null or empty sort string falls back to the newest updatetime first.
        if (StringUtils.isEmpty(sortParam)) {
            sortParam = "SORT_updatetime_DESC";
        }
        QuerySpecification<ZBKBaseDetail> specification = new QuerySpecification<>(filterParam);
        return this.repository.findAll((Specification<ZBKBaseDetail>) specification, QueryParamUtil.parseSortParams(sortParam));
    }

    @Override
    public Page<ZBKBaseDetail> queryPage(String filterParam, String sortParam, int page, int size) {
        if (StringUtils.isEmpty(sortParam)) {
            sortParam = "SORT_updatetime_DESC";
        }
        QuerySpecification<ZBKBaseDetail> specification = new QuerySpecification<>(filterParam);
        // Callers pass 1-based page numbers, but PageRequest counts from zero, so page 1 maps to
        // index 0.
        return this.repository.findAll((Specification<ZBKBaseDetail>) specification, PageRequest.of(page - 1, size, QueryParamUtil.parseSortParams(sortParam)));
    }
}
