/*
 * Declares the manage-service contract for Zbjdrk records by binding the shared base manage
 * service to ZbjdrkDTO, Zbjdrk, ZbjdrkMx and ZbjdrkService.
 */
package com.garralin.zbph.biz.service.zbjz.jdrk;

import com.garralin.zbph.biz.domain.zbjz.Zbjdrk;
import com.garralin.zbph.biz.domain.zbjz.ZbjdrkMx;
import com.garralin.zbph.biz.dto.zbjz.ZbjdrkDTO;
import com.garralin.zbph.biz.service.zbjz.base.AbstractZbjzManageService;

public interface ZbjdrkManageService extends AbstractZbjzManageService<ZbjdrkDTO, Zbjdrk, ZbjdrkMx, ZbjdrkService> {


}
