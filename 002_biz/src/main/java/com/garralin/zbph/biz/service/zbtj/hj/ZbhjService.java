package com.garralin.zbph.biz.service.zbtj.hj;

import com.garralin.zbph.biz.domain.zbtj.Zbhj;
import com.garralin.zbph.biz.service.base.AbstractProcessXmxxService;

/**
 * 汇集信息处理-接口
 */
public interface ZbhjService extends AbstractProcessXmxxService<Zbhj> {

}
