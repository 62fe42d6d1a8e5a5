/*
 * Queries Zbhz records by building filter strings for findByFilter, and names the table from Zbhz.
 */
package com.garralin.zbph.biz.service.zbtj.hz.impl;

import com.garralin.zbph.biz.domain.zbtj.Zbhz;
import com.garralin.zbph.biz.service.base.impl.AbstractXmxxServiceImpl;
import com.garralin.zbph.biz.service.zbtj.hz.ZbhzService;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 指标互转<br>
 */
@Service
public class ZbhzServiceImpl extends AbstractXmxxServiceImpl<Zbhz> implements ZbhzService {

	@Override
	public String getTableName() {
		return Zbhz.getTableName();
	}
	
	@Override
    public List<Zbhz> findByJybhAndHzyy(String jybh,String hzyy){
		// Produces "Q_f_jybh_S_EQ=<jybh>;Q_f_hzyy_S_EQ=<hzyy>;", two equality conditions separated
		// by semicolons.
		return super.findByFilter(String.format("Q_%s_S_EQ=%s;Q_%s_S_EQ=%s;",
				"f_jybh",jybh, "f_hzyy", hzyy));
    }

	@Override
	public List<Zbhz> findByHzrklsh(String hzrklsh) {
		return super.findByFilter(String.format("Q_%s_S_EQ=%s","f_hzrklsh",hzrklsh));
	}
	
}
