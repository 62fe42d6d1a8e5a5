/*
 * Spring-managed implementation of the Zbjdrk manage service. All workflow logic comes from
 * AbstractZbjzManageServiceImpl. This class only supplies the ZbjdrkService that the base class
 * works through, passed in by the constructor, and the operation type that the base class requests
 * through getCzlx, fixed here to the QTDJJDRK input type.
 */
package com.garralin.zbph.biz.service.zbjz.jdrk.impl;

import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKInputType;
import com.garralin.zbph.biz.domain.zbjz.Zbjdrk;
import com.garralin.zbph.biz.domain.zbjz.ZbjdrkMx;
import com.garralin.zbph.biz.dto.zbjz.ZbjdrkDTO;
import com.garralin.zbph.biz.service.zbjz.base.impl.AbstractZbjzManageServiceImpl;
import com.garralin.zbph.biz.service.zbjz.jdrk.ZbjdrkManageService;
import com.garralin.zbph.biz.service.zbjz.jdrk.ZbjdrkService;

import org.springframework.stereotype.Service;

@Service
public class ZbjdrkManageServiceImpl extends AbstractZbjzManageServiceImpl<ZbjdrkDTO, Zbjdrk, ZbjdrkMx,ZbjdrkService>
        implements ZbjdrkManageService {

    public ZbjdrkManageServiceImpl(ZbjdrkService service) {
        super(service);
    }

    @Override
    protected String getCzlx() {
        return  EnumZBKInputType.QTDJJDRK.toValue();
    }


}
