package com.garralin.zbph.biz.service.zbtj.jy;

import com.garralin.zbph.biz.domain.zbjy.ZbjySdls;
import com.garralin.zbph.biz.dto.zbjy.ZbjySdlsDTO;
import com.garralin.zbph.biz.service.base.AbstractXmxxManagerService;

/**
 * ZbjySdls管理Service
 */
public interface ZbjySdlsManageService extends AbstractXmxxManagerService<ZbjySdlsDTO,ZbjySdls,ZbjySdlsService> {
}
