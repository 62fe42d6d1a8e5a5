/*
 * Runs a paged, filtered query over the transfer detail rows, delegating it to ZbhzMxRepository.
 */
package com.garralin.zbph.biz.service.zbtj.dj.impl;

import com.garralin.base.support.QueryParamUtil;
import com.garralin.base.support.QuerySpecification;
import com.garralin.zbph.biz.dao.zbtj.ZbhzMxRepository;
import com.garralin.zbph.biz.domain.zbtj.ZbhzMx;
import com.garralin.zbph.biz.service.zbtj.dj.ZbhzMxService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

/**
 * 指标划转明细-接口实现。
 */
@Service
public class ZbhzMxServiceImpl implements ZbhzMxService {

	@Autowired
	private ZbhzMxRepository zbhzMxRepository;

	@Override
	public Page<ZbhzMx> queryByFilter(String filterParam, String sortParam, int start, int limit) {
		// start is a 1-based page number, not a row offset: start 1 with limit 50 maps to
		// PageRequest page 0, rows 0–49. The raw QuerySpecification is cast to pick the paged
		// findAll overload.
		return zbhzMxRepository.findAll((Specification<ZbhzMx>) new QuerySpecification(filterParam),
				PageRequest.of(start - 1, limit, QueryParamUtil.parseSortParams(sortParam)));
	}
}
