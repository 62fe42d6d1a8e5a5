/*
 * Stores and searches project records through a JPA repository. saveOrupdate chooses between
 * insert and partial update by whether the id is empty. queryPage builds a criteria filter from
 * its optional arguments and returns one page, highest sort value first. queryTotal counts records
 * for a region code after trimming it the same way queryPage does. Lookups return null rather than
 * throwing when nothing matches.
 */
package com.garralin.zbph.biz.service.xfsbcgdyj.impl;

import com.garralin.zbph.biz.dao.xfsbcgdyj.XfsbcgdYjXmxxRepository;
import com.garralin.zbph.biz.domain.xfsbcgdyj.XfsbcgdYjXmxx;
import com.garralin.zbph.biz.service.xfsbcgdyj.XfsbcgdYjXmxxService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.persistence.criteria.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class XfsbcgdYjXmxxServiceImpl implements XfsbcgdYjXmxxService {
	@Autowired
	private XfsbcgdYjXmxxRepository repository;

	@Override
	@Transactional(rollbackFor = Exception.class)
	public String saveOrupdate(XfsbcgdYjXmxx xmxx) {
		// A new record gets a random UUID and a sort value one above the current maximum, e.g. a
		// maximum of 7 gives 8; an empty table (null maximum) gives 1.
		if (StringUtils.isEmpty(xmxx.getId())){
			Integer sort = repository.queryMaxSort();
			xmxx.setId(UUID.randomUUID().toString());
			xmxx.setSort(sort == null ? 1 : sort + 1);
			repository.save(xmxx);
		} else {
			// For an existing id only name and xmnf are written, and other fields on the argument
			// are ignored, unlike update, which saves the whole entity.
			repository.updateInfo(xmxx.getName(),xmxx.getXmnf(),xmxx.getId());
		}
		return xmxx.getId();
	}

	@Override
	public void update(XfsbcgdYjXmxx xmxx) {
		repository.save(xmxx);
	}

	@Override
	public XfsbcgdYjXmxx findById(String id) {
		return repository.findById(id).orElse(null);
	}

	@Override
	public XfsbcgdYjXmxx findByName(String name) {
		return repository.findByName(name);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void deleteById(String id){
		repository.deleteById(id);
	}

	@Override
	public Page<XfsbcgdYjXmxx> queryPage(String yjbh,String name,Integer status, Integer ruleStatus,String xzqdm,Integer page,Integer size){
		// Each non-empty argument adds one predicate and all are ANDed; with no filters the empty
		// conjunction matches every row.
		Specification<XfsbcgdYjXmxx> specification = (Specification<XfsbcgdYjXmxx>) (entry, criteriaQuery, criteriaBuilder) -> {
			List<Predicate> list = new ArrayList<>();
			if (StringUtils.isNotEmpty(yjbh)){
				list.add(criteriaBuilder.like(entry.get("yjbh").as(String.class),"%"+yjbh+"%"));
			}
			if (StringUtils.isNotEmpty(name)){
				list.add(criteriaBuilder.like(entry.get("name").as(String.class),"%"+name+"%"));
			}
			if (status != null){
				list.add(criteriaBuilder.equal(entry.get("status").as(Integer.class),status));
			}
			if (ruleStatus != null){
				list.add(criteriaBuilder.equal(entry.get("ruleStatus").as(Integer.class),ruleStatus));
			}
			if (StringUtils.isNotEmpty(xzqdm)){
				String dm = xzqdm;
				// Trims trailing zeros before the match, e.g. "420000" becomes "42" and "420100"
				// becomes "4201". The value is then matched as a prefix of xzqdm.
				if (xzqdm.endsWith("0000")){
					// The four-zero check must come first: "420000" also ends in "00" and would
					// otherwise become "4200".
					dm = xzqdm.substring(0,2);
				}else if (xzqdm.endsWith("00")){
					dm = xzqdm.substring(0,4);
				}
				list.add(criteriaBuilder.like(entry.get("xzqdm").as(String.class),dm+"%"));
			}
			return criteriaBuilder.and(list.toArray(new Predicate[list.size()]));
		};
		// page is 1-based, so page 1 maps to Spring's page index 0.
		PageRequest pageRequest = PageRequest.of(page - 1, size, Sort.by(Sort.Direction.DESC, "sort"));
		return repository.findAll(specification,pageRequest);
	}

	@Override
	public Long queryTotal(String xzqdm) {
		// Same trimming as in queryPage; xzqdm must not be null because endsWith is called on it
		// directly.
		if (xzqdm.endsWith("0000")){
			xzqdm = xzqdm.substring(0,2);
		}else if (xzqdm.endsWith("00")){
			xzqdm = xzqdm.substring(0,4);
		}
		return repository.queryTotal(xzqdm);
	}

}
