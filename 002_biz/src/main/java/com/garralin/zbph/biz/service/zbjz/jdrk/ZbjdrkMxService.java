/*
 * Service contract for ZbjdrkMx detail rows; it inherits its operations from BaseXmglxxServiceT
 * and adds none.
 */
package com.garralin.zbph.biz.service.zbjz.jdrk;

import com.garralin.zbph.biz.domain.zbjz.ZbjdrkMx;
import com.garralin.zbph.biz.service.base.BaseXmglxxServiceT;

public interface ZbjdrkMxService extends BaseXmglxxServiceT<ZbjdrkMx> {

}
