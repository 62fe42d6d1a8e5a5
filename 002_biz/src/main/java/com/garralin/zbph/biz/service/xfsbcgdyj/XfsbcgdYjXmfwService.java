package com.garralin.zbph.biz.service.xfsbcgdyj;

import com.garralin.zbph.biz.domain.xfsbcgdyj.XfsbcgdYjXmfw;
import com.garralin.zbph.biz.service.base.SpaceBaseService;

/**
 * YjXmfw 接口类
 */
public interface XfsbcgdYjXmfwService extends SpaceBaseService<XfsbcgdYjXmfw> {
}
