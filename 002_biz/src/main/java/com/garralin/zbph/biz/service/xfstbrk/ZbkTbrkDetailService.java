/*
 * Service contract for ZbkTbrkDetail records, taking all operations from
 * AbstractProcessXmxxService.
 */
package com.garralin.zbph.biz.service.xfstbrk;

import com.garralin.zbph.biz.domain.xfsgdtbrk.ZbkTbrkDetail;
import com.garralin.zbph.biz.service.base.AbstractProcessXmxxService;

public interface ZbkTbrkDetailService extends AbstractProcessXmxxService<ZbkTbrkDetail> {
}
