/*
 * Generic record service for ZbjySdls that only tells the base class its table name, taken from
 * the entity's static getTableName.
 */
package com.garralin.zbph.biz.service.zbtj.jy.impl;

import com.garralin.zbph.biz.domain.zbjy.ZbjySdls;
import com.garralin.zbph.biz.service.base.impl.AbstractXmxxServiceImpl;
import com.garralin.zbph.biz.service.zbtj.jy.ZbjySdlsService;

import org.springframework.stereotype.Service;

@Service
public class ZbjySdlsServiceImpl extends AbstractXmxxServiceImpl<ZbjySdls>
	implements ZbjySdlsService {


	@Override
	public String getTableName() {
		return ZbjySdls.getTableName();
	}
}
