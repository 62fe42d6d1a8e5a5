/*
 * Serves Zbkgltj lookups by passing each call, with its arguments unchanged, to the matching
 * ZbkgltjRepository query and returning that result as is. Nothing is cached or checked here, so
 * misses, empty lists and errors come straight from the repository.
 */
package com.garralin.zbph.biz.service.zbktj.impl;

import com.garralin.zbph.biz.dao.zbktj.ZbkgltjRepository;
import com.garralin.zbph.biz.domain.zbktj.Zbkgltj;
import com.garralin.zbph.biz.service.zbktj.ZbkgltjService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZbkgltjServiceImpl implements ZbkgltjService {
    @Autowired
    private ZbkgltjRepository zbgltjRepository;

    @Override
    public Zbkgltj findByxzqdmAndzblx(String xzqhdm, String zblx) {
        return zbgltjRepository.findZbkgltjByZbxzqdmAndZblx(xzqhdm,zblx);
    }

    @Override
    public List<Zbkgltj> findByxzqdmAndzblxs(String xzqhdm, List<String> zblxs) {
        return zbgltjRepository.findZbkgltjByZbxzqdmAndZblxs(xzqhdm,zblxs);
    }

    @Override
    public List<Zbkgltj> findByPcodeAndZblx(String pcode, String zblx) {
        return zbgltjRepository.findZbkgltjByPcodeAndZblx(pcode,zblx);
    }
}
