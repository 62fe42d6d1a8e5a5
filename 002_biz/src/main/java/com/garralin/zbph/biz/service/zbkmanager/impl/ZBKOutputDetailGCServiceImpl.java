/*
 * Spring service for the lock rows; each method forwards its arguments to one
 * ZBKOutputDetailGCRepository call and hands back the result unchanged. Any filtering, ordering,
 * grouping or transaction handling therefore comes from the repository's queries and from the
 * callers, not from this class.
 */
package com.garralin.zbph.biz.service.zbkmanager.impl;

import com.garralin.base.support.QuerySpecification;
import com.garralin.zbph.biz.dao.zbkmanager.ZBKOutputDetailGCRepository;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOutputDetailGC;
import com.garralin.zbph.biz.service.zbkmanager.ZBKOutputDetailGCService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

/**
 * Lock (出库过程) rows of the ledger, grouped by the batch lsh in sid.
 */
@Service
public class ZBKOutputDetailGCServiceImpl implements ZBKOutputDetailGCService {
    @Autowired
    private ZBKOutputDetailGCRepository repository;

    @Override
    public List<ZBKOutputDetailGC> findListBySid(String sid) {
        return repository.findListBySid(sid);
    }

    @Override
    public List<ZBKOutputDetailGC> findByFilter(String filterItems) {
        // QuerySpecification turns the filter string into a JPA Specification. The cast picks the
        // unpaged Specification overload of findAll, so every matching row is loaded at once.
        return repository.findAll((Specification<ZBKOutputDetailGC>) new QuerySpecification<ZBKOutputDetailGC>(filterItems));
    }

    @Override
    public void saveOrUpdate(ZBKOutputDetailGC zbkOutputDetailGC) {
        // ZBKUnlockUtil calls this to write back a lock row whose amounts it has reduced after
        // splitting off the released part.
        repository.save(zbkOutputDetailGC);
    }

    @Override
    public void delete(ZBKOutputDetailGC zbkOutputDetailGC) {
        repository.delete(zbkOutputDetailGC);
    }

    @Override
    public void deleteByLsh(String lsh) {
        repository.deleteByLsh(lsh);
    }

    @Override
    public List<ZBKOutputDetailGC> findByIds(List<String> gcids) {
        return repository.findListByIds(gcids);
    }

    /**
     * The callers pass (czlx, zblx, zbxzqdm), in the repository's order.
     */
    @Override
    public List<ZBKOutputDetailGC> findListByCzlx(String czlx, String zblx, String zbxzqdm) {
        return repository.findListByCzlx(czlx, zblx, zbxzqdm);
    }
}
