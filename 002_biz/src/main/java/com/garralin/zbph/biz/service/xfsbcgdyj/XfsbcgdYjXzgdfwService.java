package com.garralin.zbph.biz.service.xfsbcgdyj;

import com.garralin.zbph.biz.domain.xfsbcgdyj.XfsbcgdYjXzgdfw;
import com.garralin.zbph.biz.service.base.SpaceBaseService;

/**
 * YjXzgdfwService 接口类
 */
public interface XfsbcgdYjXzgdfwService extends SpaceBaseService<XfsbcgdYjXzgdfw> {
}
