/*
 * Declares lookups of one Zbkdltj by xzqdm, zblx and dlbm, with or without gddb.
 */
package com.garralin.zbph.biz.service.zbktj;

import com.garralin.zbph.biz.domain.zbktj.Zbkdltj;

public interface ZbkdltjService {

    Zbkdltj find(String xzqdm,String zblx,String dlbm,int gddb);

    Zbkdltj find(String xzqdm,String zblx,String dlbm);
}
