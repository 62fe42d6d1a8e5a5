/*
 * Adds an iswy update for several ids and a lookup by xmbh to the process project service.
 */
package com.garralin.zbph.biz.service.xfsbcgdys;

import com.garralin.zbph.biz.domain.xfsbcgdys.XfsbcgdYsXmxx;
import com.garralin.zbph.biz.service.base.AbstractProcessXmxxService;

public interface XfsbcgdYsXmxxService extends AbstractProcessXmxxService<XfsbcgdYsXmxx> {

    void updateWy(String ids, Double wy);

    XfsbcgdYsXmxx findByXmbh(String xmbh);
}
