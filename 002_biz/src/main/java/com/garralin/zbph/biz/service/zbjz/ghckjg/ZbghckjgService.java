package com.garralin.zbph.biz.service.zbjz.ghckjg;

import com.garralin.zbph.biz.domain.zbjz.Zbghckjg;
import com.garralin.zbph.biz.service.base.AbstractXmxxService;

/**
 * 实体服务接口
 */
public interface ZbghckjgService extends AbstractXmxxService<Zbghckjg> {
}
