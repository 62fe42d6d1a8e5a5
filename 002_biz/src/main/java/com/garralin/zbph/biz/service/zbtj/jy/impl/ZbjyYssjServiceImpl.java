package com.garralin.zbph.biz.service.zbtj.jy.impl;

import com.garralin.zbph.biz.domain.zbjy.ZbjyYssj;
import com.garralin.zbph.biz.service.base.impl.AbstractXmxxServiceImpl;
import com.garralin.zbph.biz.service.zbtj.jy.ZbjyYssjService;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 原始数据Service实现类
 */
@Service
public class ZbjyYssjServiceImpl extends AbstractXmxxServiceImpl<ZbjyYssj>
	implements ZbjyYssjService {

	@Override
	public String getTableName() {
		return ZbjyYssj.getTableName();
	}

	@Override
	public List<ZbjyYssj> findByJybhAndTslx(String jybh, String tslx) {
		// Both conditions, f_jybh and f_tslx, are placed in one filter string separated by ';'.
		return super.findByFilter(String.format("Q_%s_S_EQ=%s;Q_%s_S_EQ=%s", "f_jybh", jybh, "f_tslx", tslx));
	}

	@Override
	public List<ZbjyYssj> findByClstate(String clstate) {
		// Uses the format-arguments form of findByFilter to match records on f_clstate.
		return super.findByFilter("Q_%s_S_EQ=%s", "f_clstate", clstate);
	}

	@Override
	@Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRES_NEW)
	public void updateProcessState(String id, String clstate, String cljg, SysUser sysUser) {
		// The id must name an existing record. Only the state and result fields are changed, and
		// the record is saved under the given user, in a transaction of its own, so that a failure
		// state stays when the caller's transaction rolls back.
		ZbjyYssj yssj = super.findById(id);
		yssj.setClstate(clstate);
		yssj.setCljg(cljg);
		super.saveOrUpdate(yssj,sysUser);
	}
}
