/*
 * Spring bean for Zbjdrk header records that inherits AbstractXmxxServiceImpl behaviour and only
 * supplies the table name.
 */
package com.garralin.zbph.biz.service.zbjz.jdrk.impl;

import com.garralin.zbph.biz.domain.zbjz.Zbjdrk;
import com.garralin.zbph.biz.service.base.impl.AbstractXmxxServiceImpl;
import com.garralin.zbph.biz.service.zbjz.jdrk.ZbjdrkService;

import org.springframework.stereotype.Service;

@Service
public class ZbjdrkServiceImpl extends AbstractXmxxServiceImpl<Zbjdrk>  implements ZbjdrkService {

    /**
     * Delegates to the entity's static table name, so the service and the entity report the same
     * table.
     */
    @Override
    public String getTableName() {
        return  Zbjdrk.getTableName();
    }
}
