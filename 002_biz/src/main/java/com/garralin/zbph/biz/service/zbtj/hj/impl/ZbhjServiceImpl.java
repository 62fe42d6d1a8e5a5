/*
 * Provides the Zbhj project service on top of AbstractProcessXmxxServiceImpl, adding only the
 * table name, which it takes from Zbhj's static getTableName.
 */
package com.garralin.zbph.biz.service.zbtj.hj.impl;

import com.garralin.zbph.biz.domain.zbtj.Zbhj;
import com.garralin.zbph.biz.service.base.impl.AbstractProcessXmxxServiceImpl;
import com.garralin.zbph.biz.service.zbtj.hj.ZbhjService;

import org.springframework.stereotype.Service;

@Service
public class ZbhjServiceImpl extends AbstractProcessXmxxServiceImpl<Zbhj> implements ZbhjService {
    @Override
    public String getTableName() {
        return Zbhj.getTableName();
    }
}
