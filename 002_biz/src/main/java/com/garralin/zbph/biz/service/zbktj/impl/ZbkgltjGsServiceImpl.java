/*
 * Serves ZbkgltjGs lookups by passing each call, with its arguments unchanged, to the matching
 * ZbkgltjGsRepository query and returning that result as is. There is no caching, null handling or
 * checking of arguments here, so empty results and misses look exactly as the repository reports
 * them.
 */
package com.garralin.zbph.biz.service.zbktj.impl;

import com.garralin.zbph.biz.dao.zbktj.ZbkgltjGsRepository;
import com.garralin.zbph.biz.domain.zbktj.ZbkgltjGs;
import com.garralin.zbph.biz.service.zbktj.ZbkgltjGsService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZbkgltjGsServiceImpl implements ZbkgltjGsService {

    @Autowired
    private ZbkgltjGsRepository zbgltjRepository;

    @Override
    public ZbkgltjGs findByxzqdmAndzblx(String xzqhdm, String zblx) {
        return zbgltjRepository.findZbkgltjGsByZbxzqdmAndZblx(xzqhdm,zblx);
    }

    @Override
    public List<ZbkgltjGs> findByxzqdmAndzblxs(String xzqhdm, List<String> zblxs) {
        return zbgltjRepository.findZbkgltjGsByZbxzqdmAndZblxs(xzqhdm,zblxs);
    }

    @Override
    public List<ZbkgltjGs> findByPcodeAndZblx(String pcode, String zblx) {
        return zbgltjRepository.findZbkgltjGsByPcodeAndZblx(pcode,zblx);
    }
}
