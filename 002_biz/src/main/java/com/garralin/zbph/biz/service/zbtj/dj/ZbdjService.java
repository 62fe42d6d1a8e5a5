package com.garralin.zbph.biz.service.zbtj.dj;

import com.garralin.zbph.biz.domain.zbtj.Zbdj;
import com.garralin.zbph.biz.service.base.AbstractXmxxService;

/**
 * 占补平衡入库-数据处理。
 */
public interface ZbdjService extends AbstractXmxxService<Zbdj> {

}
