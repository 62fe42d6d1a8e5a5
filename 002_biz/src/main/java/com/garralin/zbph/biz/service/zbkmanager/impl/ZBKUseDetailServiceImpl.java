/*
 * Thin Spring service in which every method forwards its arguments, in the same order, to the
 * repository method of the same name and returns the repository's int or list unchanged. The
 * amount arithmetic and any checks therefore live in the repository's queries. The per-indicator
 * and ByLsh forms come in five matching pairs: output, un0utputLock, lock, unLockOutput and
 * unLockNotOutput.
 */
package com.garralin.zbph.biz.service.zbkmanager.impl;

import com.garralin.zbph.biz.dao.zbkmanager.ZBKUseDetailRepository;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKUseDetail;
import com.garralin.zbph.biz.service.zbkmanager.ZBKUseDetailService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Moves amounts between remaining (sy), used (yy) and locked (sd) of a ledger indicator; the
 * per-indicator forms take (zbid, cnzb, gdmj, stmj), the ByLsh forms read the amounts from the
 * output (ckmx) or lock (ckgcmx) rows of one batch.
 */
@Service
public class ZBKUseDetailServiceImpl implements ZBKUseDetailService {
    @Autowired
    private ZBKUseDetailRepository repository;

    @Override
    public void saveOrUpdate(ZBKUseDetail useDetail) {
        repository.save(useDetail);
    }

    @Override
    public int output(String zbid, double cnzb, double gdmj, double stmj) {
        // The arguments run capacity first, then the two areas. ZBKOutputUtil builds gdmj as total
        // farmland including the stmj paddy (gdmj = other farmland + paddy), so amounts taken from
        // its DTOs must be mapped with that order and meaning in mind.
        return repository.output(zbid, cnzb, gdmj, stmj);
    }

    @Override
    public int un0utputLock(String zbid, double cnzb, double gdmj, double stmj) {
        return repository.un0utputLock(zbid, cnzb, gdmj, stmj);
    }

    @Override
    public int lock(String zbid, double cnzb, double gdmj, double stmj) {
        return repository.lock(zbid, cnzb, gdmj, stmj);
    }

    @Override
    public int unLockOutput(String zbid, double cnzb, double gdmj, double stmj) {
        return repository.unLockOutput(zbid, cnzb, gdmj, stmj);
    }

    @Override
    public int unLockNotOutput(String zbid, double cnzb, double gdmj, double stmj) {
        return repository.unLockNotOutput(zbid, cnzb, gdmj, stmj);
    }

    @Override
    public int outputByLsh(String lsh) {
        // Only the batch number is passed, and the amounts come from that batch's rows inside the
        // repository query. Those rows must therefore already be written to the database when this
        // runs, or they are not counted.
        return repository.outputByLsh(lsh);
    }

    @Override
    public int un0utputLockByLsh(String lsh) {
        return repository.un0utputLockByLsh(lsh);
    }

    @Override
    public int lockByLsh(String lsh) {
        return repository.lockByLsh(lsh);
    }

    @Override
    public int unLockOutputByLsh(String lsh) {
        return repository.unLockOutputByLsh(lsh);
    }

    @Override
    public int unLockNotOutputByLsh(String lsh) {
        return repository.unLockNotOutputByLsh(lsh);
    }

    @Override
    public List<ZBKUseDetail> findByZbids(List<String> zbids) {
        return repository.findByZbids(zbids);
    }
}
