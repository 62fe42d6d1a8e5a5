/*
 * Gives the base Zbdj data service its table name from Zbdj.getTableName. All other behaviour
 * comes from AbstractXmxxServiceImpl.
 */
package com.garralin.zbph.biz.service.zbtj.dj.impl;

import com.garralin.zbph.biz.domain.zbtj.Zbdj;
import com.garralin.zbph.biz.service.base.impl.AbstractXmxxServiceImpl;
import com.garralin.zbph.biz.service.zbtj.dj.ZbdjService;

import org.springframework.stereotype.Service;

/**
 * 占补平衡入库-数据处理-接口实现。
 */
@Service
public class ZbdjServiceImpl extends AbstractXmxxServiceImpl<Zbdj> implements ZbdjService {

	@Override
	public String getTableName() {
		return Zbdj.getTableName();
	}
}
