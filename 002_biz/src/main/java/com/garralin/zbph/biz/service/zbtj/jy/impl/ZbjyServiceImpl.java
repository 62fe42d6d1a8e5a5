/*
 * Generic record service for Zbjy that names its table for the base class and adds a lookup by
 * trade number.
 */
package com.garralin.zbph.biz.service.zbtj.jy.impl;

import com.garralin.zbph.biz.domain.zbjy.Zbjy;
import com.garralin.zbph.biz.service.base.impl.AbstractXmxxServiceImpl;
import com.garralin.zbph.biz.service.zbtj.jy.ZbjyService;

import org.springframework.stereotype.Service;

@Service
public class ZbjyServiceImpl extends AbstractXmxxServiceImpl<Zbjy> implements
	ZbjyService {

	@Override
	public String getTableName() {
		return Zbjy.getTableName();
	}

	@Override
	public Zbjy findByJybh(String jybh) {
		// For jybh "J001" the filter is ";Q_f_jybh_S_EQ=J001", which is passed to the base
		// findOne.
		return findOne(String.format(";Q_%s_S_EQ=%s", "f_jybh", jybh));
	}
}
