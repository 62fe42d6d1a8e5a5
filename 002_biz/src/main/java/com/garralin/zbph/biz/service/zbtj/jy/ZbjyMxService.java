package com.garralin.zbph.biz.service.zbtj.jy;

import com.garralin.zbph.biz.domain.zbjy.ZbjyMx;
import com.garralin.zbph.biz.service.base.BaseXmglxxServiceT;

/**
 * 指标交易明细Service
 */
public interface ZbjyMxService extends BaseXmglxxServiceT<ZbjyMx> {
}
