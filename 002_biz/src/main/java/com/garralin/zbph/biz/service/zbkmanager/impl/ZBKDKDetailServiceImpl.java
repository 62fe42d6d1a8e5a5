/*
 * Looks up plot detail rows by project number, plot number, serial or id, and runs filtered
 * queries either paged or as an iterator. Each method is a thin wrapper around a
 * ZBKDKDetailRepository query, and the service keeps no state of its own.
 */
package com.garralin.zbph.biz.service.zbkmanager.impl;

import com.garralin.base.support.QueryParamUtil;
import com.garralin.base.support.QuerySpecification;
import com.garralin.zbph.biz.dao.zbkmanager.ZBKDKDetailRepository;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKDKDetail;
import com.garralin.zbph.biz.service.zbkmanager.ZBKDKDetailService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

/**
 * Reads ledger plots (input rows with their balance, view v_zbph_zbk_dkmx). A plot carries no
 * references to load, so loadRefs changes nothing.
 */
@Service
public class ZBKDKDetailServiceImpl implements ZBKDKDetailService {
    @Autowired
    private ZBKDKDetailRepository repository;

    @Override
    public List<ZBKDKDetail> findListByXmbh(String xmbh) {
        return repository.findListByXmbh(xmbh);
    }

    @Override
    public List<ZBKDKDetail> findListByXmbhs(List<String> xmbhs) {
        return repository.findListByXmbhs(xmbhs);
    }

    @Override
    public List<ZBKDKDetail> sumListByXmbhs(List<String> xmbhs) {
        return repository.sumListByXmbhs(xmbhs);
    }

    @Override
    public ZBKDKDetail findById(String id) {
        return findById(id, false);
    }

    @Override
    public ZBKDKDetail findById(String id, boolean loadRefs) {
        // A null id returns null without a lookup, because Spring Data's findById rejects null; an
        // unknown id also gives null.
        return id == null ? null : repository.findById(id).orElse(null);
    }

    @Override
    public List<ZBKDKDetail> findByIds(List<String> ids) {
        return findByIds(ids, false);
    }

    @Override
    public List<ZBKDKDetail> findByIds(List<String> ids, boolean loadRefs) {
        List<ZBKDKDetail> result = new ArrayList<>();
        // Ids with no row are left out, so the result can be shorter than ids.
        repository.findAllById(ids).forEach(result::add);
        return result;
    }

    @Override
    public Page<ZBKDKDetail> queryByFilter(String filterItems, String sortItems, int page, int size, boolean loadRefs) {
        // page is 1-based, so page 1 becomes PageRequest page 0; sortItems is parsed into the Sort
        // and filterItems into the query specification.
        return repository.findAll((Specification<ZBKDKDetail>) new QuerySpecification<ZBKDKDetail>(filterItems),
                PageRequest.of(page - 1, size, QueryParamUtil.parseSortParams(sortItems)));
    }

    @Override
    public Iterator<ZBKDKDetail> queryByFilter(String filterItems, String sortItems, boolean loadRefs) {
        // Applies the same filter and sort without paging: every match is fetched and an iterator
        // over them is returned.
        return repository.findAll((Specification<ZBKDKDetail>) new QuerySpecification<ZBKDKDetail>(filterItems),
                QueryParamUtil.parseSortParams(sortItems)).iterator();
    }

    @Override
    public boolean exsitByDkbh(String dkbh) {
        // Existence is decided by loading all rows with this plot number and checking that the
        // list is not empty.
        return !repository.findListByDkbh(dkbh).isEmpty();
    }

    @Override
    public List<ZBKDKDetail> findListByDkbh(String dkbh) {
        return repository.findListByDkbh(dkbh);
    }

    @Override
    public List<ZBKDKDetail> findListByLsh(String lsh) {
        return repository.findListByLsh(lsh);
    }

    @Override
    public boolean exsitByXmbh(String xmbh) {
        // Like exsitByDkbh, this loads every row of the project just to test that the list is not
        // empty.
        return !repository.findListByXmbh(xmbh).isEmpty();
    }
}
