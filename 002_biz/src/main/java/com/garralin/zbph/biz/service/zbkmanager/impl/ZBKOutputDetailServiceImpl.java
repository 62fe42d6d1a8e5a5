/*
 * Thin Spring service over the output-detail repository, with each method forwarding one call to
 * it. Lookups by sid, by id and by id list, paged filtering, save and the two deletes all go
 * straight through. The only logic here is the page offset in queryByFilter and the null returned
 * when an id is missing.
 */
package com.garralin.zbph.biz.service.zbkmanager.impl;

import com.garralin.base.support.QueryParamUtil;
import com.garralin.base.support.QuerySpecification;
import com.garralin.zbph.biz.dao.zbkmanager.ZBKOutputDetailRepository;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOutputDetail;
import com.garralin.zbph.biz.service.zbkmanager.ZBKOutputDetailService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class ZBKOutputDetailServiceImpl implements ZBKOutputDetailService{
	@Autowired
	private ZBKOutputDetailRepository zbkOutputDetailRepository;

	@Override
	public List<ZBKOutputDetail> findListBySid(String sid) {
		return zbkOutputDetailRepository.findListBySid(sid);
	}
	
	@Override
	public Page<ZBKOutputDetail> queryByFilter(String filterParam, String sortParam, int start, int limit){
		// start is 1-based and is shifted to Spring's 0-based page index, so start must be at
		// least 1; PageRequest.of rejects a negative page. The filter string goes to
		// QuerySpecification, and the raw cast lets it pass where findAll expects a typed
		// Specification.
		Page<ZBKOutputDetail> results = this.zbkOutputDetailRepository.findAll((Specification) new QuerySpecification(filterParam),
				PageRequest.of(start-1, limit,QueryParamUtil.parseSortParams(sortParam)));
		return results;
	}

	@Override
	public ZBKOutputDetail findById(String id) {
		// Returns null instead of an Optional when no row has this id, so callers must null-check.
		return this.zbkOutputDetailRepository.findById(id).orElse(null);
	}

	@Override
	public List<ZBKOutputDetail> findByIds(List<String> id) {
		return this.zbkOutputDetailRepository.findListByIds(id);
	}

	@Override
	public void saveOrUpdate(ZBKOutputDetail zbkOutputDetail) {
		this.zbkOutputDetailRepository.save(zbkOutputDetail);
	}
	
	@Override
	public void delete(ZBKOutputDetail zbkOutputDetail) {
		this.zbkOutputDetailRepository.delete(zbkOutputDetail);
	}

	@Override
	public void deleteByLsh(String lsh) {
		this.zbkOutputDetailRepository.deleteByLsh(lsh);
	}
}
