/*
 * Reads the per-project ledger view through two lookups: a filtered, sorted page query, and a
 * single lookup by project number, where xmbh is the entity id.
 */
package com.garralin.zbph.biz.service.zbkmanager.impl;

import com.garralin.base.support.QueryParamUtil;
import com.garralin.base.support.QuerySpecification;
import com.garralin.zbph.biz.dao.zbkmanager.ZBKXMDetailRepository;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKXMDetail;
import com.garralin.zbph.biz.service.zbkmanager.ZBKXMDetailService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

/**
 * Ledger totals per project (view v_zbph_zbk_xmmx); a project has no references to load.
 */
@Service
public class ZBKXMDetailServiceImpl implements ZBKXMDetailService {
    @Autowired
    private ZBKXMDetailRepository repository;

    @Override
    public Page<ZBKXMDetail> queryByFilter(String filterItems, String sortItems, int page, int size, boolean loadRefs) {
        // page counts from 1 for callers, and page - 1 converts it to Spring's 0-based
        // PageRequest; page 1 with size 20 reads rows 0–19. A page below 1 becomes a negative
        // index, which PageRequest rejects.
        return repository.findAll((Specification<ZBKXMDetail>) new QuerySpecification<ZBKXMDetail>(filterItems),
                PageRequest.of(page - 1, size, QueryParamUtil.parseSortParams(sortItems)));
    }

    @Override
    public ZBKXMDetail findByXmbh(String xmbh) {
        // Returns null, not an exception, when no row has this xmbh.
        return repository.findById(xmbh).orElse(null);
    }
}
