/*
 * Stores BaseCheckDetail rows. A row without an id gets a random UUID and the current date as
 * checkDate. Rows are saved one at a time through CheckRepository or together through
 * BatchRepository. Reads and deletes are keyed by xmid, although the parameter is named processId.
 */
package com.garralin.zbph.biz.service.base.impl;

import cn.hutool.core.util.StrUtil;

import com.garralin.zbph.biz.dao.base.CheckRepository;
import com.garralin.zbph.biz.domain.base.BaseCheckDetail;
import com.garralin.zbph.biz.service.base.BaseCheckService;
import com.garralin.zbph.biz.supoort.BatchRepository;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 考核详情服务层实现类
 */
@Service
public class BaseCheckServiceImpl implements BaseCheckService {
	@Autowired
	private CheckRepository checkRepository;

	@Autowired
	private BatchRepository batchRepository;

	@Override
	@Transactional(rollbackFor= Exception.class)
	public void saveOrUpdate(BaseCheckDetail baseCheckDetail) {
		// checkDate is set only for new rows, so an update keeps whatever date the caller
		// supplied.
		if(StrUtil.isBlank(baseCheckDetail.getId())) {
			baseCheckDetail.setId(UUID.randomUUID().toString());
			baseCheckDetail.setCheckDate(new Date());
		}
		checkRepository.save(baseCheckDetail);
	}

	@Override
	public void batchSaveOrUpdate(List<BaseCheckDetail> baseCheckDetails) {
		for(BaseCheckDetail baseCheckDetail : baseCheckDetails) {
			if(StrUtil.isBlank(baseCheckDetail.getId())) {
				baseCheckDetail.setId(UUID.randomUUID().toString());
				baseCheckDetail.setCheckDate(new Date());
			}
		}
		batchRepository.batchInsert(baseCheckDetails);
	}

	@Override
	public List<BaseCheckDetail> findByProcessId(String processId) {
		return this.checkRepository.findByXmid(processId);
	}

	@Override
	public void deleteByProcessId(String processId) {
		checkRepository.deleteByXmid(processId);
	}
}
