package com.garralin.zbph.biz.service.zbtj.jy;

import com.garralin.zbph.biz.domain.zbjy.Zbjy;
import com.garralin.zbph.biz.service.base.AbstractXmxxService;

/**
 * 交易记录业务通用接口<br>
 */
public interface ZbjyService extends AbstractXmxxService<Zbjy> {
	/**
	 * 获取交易记录
	 * @param jybh 交易编号
	 * @return 交易记录对象
	 */
	Zbjy findByJybh(String jybh);
}
