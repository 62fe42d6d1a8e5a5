/*
 * Ties the generic item data service to the Zbcndx entity.
 */
package com.garralin.zbph.biz.service.zbjz.cndx;

import com.garralin.zbph.biz.domain.zbjz.Zbcndx;
import com.garralin.zbph.biz.service.base.AbstractXmxxService;

public interface ZbcndxService extends AbstractXmxxService<Zbcndx> {
}
