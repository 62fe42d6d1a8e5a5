/*
 * Service contract for Zbjdrk header records; it inherits its operations from AbstractXmxxService
 * and adds none.
 */
package com.garralin.zbph.biz.service.zbjz.jdrk;

import com.garralin.zbph.biz.domain.zbjz.Zbjdrk;
import com.garralin.zbph.biz.service.base.AbstractXmxxService;

public interface ZbjdrkService  extends AbstractXmxxService<Zbjdrk> {

}
