package com.garralin.zbph.biz.service.zbtj.jy.impl;

import com.garralin.zbph.biz.domain.zbjy.ZbjyMx;
import com.garralin.zbph.biz.service.base.impl.BaseXmglxxServiceImpl;
import com.garralin.zbph.biz.service.zbtj.jy.ZbjyMxService;

import org.springframework.stereotype.Service;

/**
 * 交易明细表Service实现类
 */
@Service
public class ZbjyMxServiceImpl extends BaseXmglxxServiceImpl<ZbjyMx>
	implements ZbjyMxService {
}
