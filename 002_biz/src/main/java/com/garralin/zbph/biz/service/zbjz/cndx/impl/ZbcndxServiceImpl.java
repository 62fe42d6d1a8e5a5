/*
 * Ties the generic item service for Zbcndx to the table name that the Zbcndx entity supplies.
 */
package com.garralin.zbph.biz.service.zbjz.cndx.impl;

import com.garralin.zbph.biz.domain.zbjz.Zbcndx;
import com.garralin.zbph.biz.service.base.impl.AbstractXmxxServiceImpl;
import com.garralin.zbph.biz.service.zbjz.cndx.ZbcndxService;

import org.springframework.stereotype.Service;

@Service
public class ZbcndxServiceImpl extends AbstractXmxxServiceImpl<Zbcndx> implements ZbcndxService {
    @Override
    public String getTableName() {
        // Delegates to the entity's static name, so the service and the entity cannot disagree on
        // the table.
        return Zbcndx.getTableName();
    }
}
