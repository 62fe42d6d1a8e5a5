/*
 * Serves paged Zbkxmtj queries by turning a filter string into a QuerySpecification and a sort
 * string into a Spring Data Sort, then handing both with a page request to the repository's
 * findAll.
 */
package com.garralin.zbph.biz.service.zbktj.impl;

import com.garralin.base.support.QueryParamUtil;
import com.garralin.base.support.QuerySpecification;
import com.garralin.zbph.biz.dao.zbktj.ZbkxmtjRepository;
import com.garralin.zbph.biz.domain.zbktj.Zbkxmtj;
import com.garralin.zbph.biz.service.zbktj.ZbkxmtjService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
public class ZbkxmtjServiceImpl implements ZbkxmtjService {

    @Autowired
    private ZbkxmtjRepository zbkxmtjRepository;


    @Override
    public Page<Zbkxmtj> queryByPage(String filterParam, String sortParam, int start, int limit) {
        // start counts pages from 1: start 1 becomes page index 0, while start 0 gives -1, which
        // PageRequest.of rejects, as it does a limit below 1.
        Page<Zbkxmtj> results = zbkxmtjRepository.findAll(
                new QuerySpecification(filterParam),
                PageRequest.of(start - 1, limit, QueryParamUtil.parseSortParams(sortParam))
        );

        return results;

    }
}
