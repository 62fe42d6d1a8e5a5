/*
 * Exposes ZbhjMx detail rows as a Spring service; all of its behaviour comes from
 * BaseXmglxxServiceImpl, with no members of its own.
 */
package com.garralin.zbph.biz.service.zbtj.hj.impl;

import com.garralin.zbph.biz.domain.zbtj.ZbhjMx;
import com.garralin.zbph.biz.service.base.impl.BaseXmglxxServiceImpl;
import com.garralin.zbph.biz.service.zbtj.hj.ZbhjMxService;

import org.springframework.stereotype.Service;

@Service
public class ZbhjMxServiceImpl extends BaseXmglxxServiceImpl<ZbhjMx> implements ZbhjMxService {
}
