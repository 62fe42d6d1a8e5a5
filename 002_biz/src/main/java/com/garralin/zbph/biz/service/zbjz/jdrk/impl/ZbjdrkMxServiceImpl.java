/*
 * Spring bean for ZbjdrkMx detail-row services. Its behaviour comes from BaseXmglxxServiceImpl;
 * the class only binds the entity type and registers the interface.
 */
package com.garralin.zbph.biz.service.zbjz.jdrk.impl;

import com.garralin.zbph.biz.domain.zbjz.ZbjdrkMx;
import com.garralin.zbph.biz.service.base.impl.BaseXmglxxServiceImpl;
import com.garralin.zbph.biz.service.zbjz.jdrk.ZbjdrkMxService;

import org.springframework.stereotype.Service;

@Service
public class ZbjdrkMxServiceImpl extends BaseXmglxxServiceImpl<ZbjdrkMx>  implements ZbjdrkMxService {
}
