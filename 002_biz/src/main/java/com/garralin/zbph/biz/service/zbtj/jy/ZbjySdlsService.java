package com.garralin.zbph.biz.service.zbtj.jy;

import com.garralin.zbph.biz.domain.zbjy.ZbjySdls;
import com.garralin.zbph.biz.service.base.AbstractXmxxService;

/**
 * ZbjySdls Service
 */
public interface ZbjySdlsService extends AbstractXmxxService<ZbjySdls>{
}
