/*
 * Serves paged Zbkdktj queries by turning a filter string into a QuerySpecification and a sort
 * string into a Spring Data Sort, then handing both with a page request to the repository's
 * findAll.
 */
package com.garralin.zbph.biz.service.zbktj.impl;

import com.garralin.base.support.QueryParamUtil;
import com.garralin.base.support.QuerySpecification;
import com.garralin.zbph.biz.dao.zbktj.ZbkdktjRepository;
import com.garralin.zbph.biz.domain.zbktj.Zbkdktj;
import com.garralin.zbph.biz.service.zbktj.ZbkdktjService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
public class ZbkdktjServiceImpl implements ZbkdktjService {
    @Autowired
    private ZbkdktjRepository ZbkdktjRepository;

    @Override
    public Page<Zbkdktj> queryByPage(String filterParam, String sortParam, int start, int limit) {
        // start is a 1-based page number: start 1 asks for page 0, and start 0 gives -1, which
        // PageRequest.of rejects, as it does a limit below 1.
        Page<Zbkdktj> results = ZbkdktjRepository.findAll(
                new QuerySpecification(filterParam),
                PageRequest.of(start - 1, limit, QueryParamUtil.parseSortParams(sortParam))
        );

        return results;
    }
}
