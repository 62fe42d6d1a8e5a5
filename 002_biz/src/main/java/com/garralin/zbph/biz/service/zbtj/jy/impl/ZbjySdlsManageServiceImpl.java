/*
 * Provides management operations on ZbjySdls records entirely through the generic manager base
 * class, which receives the ZbjySdlsService when the class is constructed. It defines no
 * operations of its own.
 */
package com.garralin.zbph.biz.service.zbtj.jy.impl;

import com.garralin.zbph.biz.domain.zbjy.ZbjySdls;
import com.garralin.zbph.biz.dto.zbjy.ZbjySdlsDTO;
import com.garralin.zbph.biz.service.base.impl.AbstractXmxxManagerServiceImpl;
import com.garralin.zbph.biz.service.zbtj.jy.ZbjySdlsManageService;
import com.garralin.zbph.biz.service.zbtj.jy.ZbjySdlsService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ZbjySdlsManageServiceImpl
	extends
	AbstractXmxxManagerServiceImpl<ZbjySdlsDTO, ZbjySdls, ZbjySdlsService> implements
	ZbjySdlsManageService {

	private static final Logger log = LoggerFactory
		.getLogger(ZbjySdlsManageServiceImpl.class);

	/**
	 * Spring injects the record service here, and the base class keeps it for its data access.
	 */
	public ZbjySdlsManageServiceImpl(ZbjySdlsService xmxxService) {
		super(xmxxService);
	}


}
