package com.garralin.zbph.biz.service.xfsbcgdlx.impl;

import com.garralin.zbph.biz.service.xfsbcgdlx.XfsbcgdLxPzdService;

import org.springframework.stereotype.Service;

/**
 * @Description: XfsbcgdLxPzdServiceImpl
 */
@Service
public class XfsbcgdLxPzdServiceImpl implements XfsbcgdLxPzdService {

}
