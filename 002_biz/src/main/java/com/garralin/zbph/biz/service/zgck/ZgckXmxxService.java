/*
 * Extends the process-aware item service with a bulk finish over an array of project ids.
 */
package com.garralin.zbph.biz.service.zgck;

import com.garralin.zbph.biz.domain.zgck.ZgckXmxx;
import com.garralin.zbph.biz.service.base.AbstractProcessXmxxService;

public interface ZgckXmxxService extends AbstractProcessXmxxService<ZgckXmxx> {

    void batchFinish(String[] xmids);
}
