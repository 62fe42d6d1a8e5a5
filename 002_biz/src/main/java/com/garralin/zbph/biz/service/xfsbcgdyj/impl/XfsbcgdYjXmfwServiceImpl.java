/*
 * Spring service for pre-check Xmfw rows. All its behaviour comes from
 * AbstractSpaceBaseServiceImpl, typed to XfsbcgdYjXmfw and its repository.
 */
package com.garralin.zbph.biz.service.xfsbcgdyj.impl;

import com.garralin.zbph.biz.dao.xfsbcgdyj.XfsbcgdYjXmfwRepository;
import com.garralin.zbph.biz.domain.xfsbcgdyj.XfsbcgdYjXmfw;
import com.garralin.zbph.biz.service.base.impl.AbstractSpaceBaseServiceImpl;
import com.garralin.zbph.biz.service.xfsbcgdyj.XfsbcgdYjXmfwService;

import org.springframework.stereotype.Service;

/**
 * YjXmfwServiceImpl
 */
@Service
public class XfsbcgdYjXmfwServiceImpl extends AbstractSpaceBaseServiceImpl<XfsbcgdYjXmfw, XfsbcgdYjXmfwRepository> implements XfsbcgdYjXmfwService {

    /**
     * Spring injects the repository here, and the constructor hands it to the base class.
     */
    public XfsbcgdYjXmfwServiceImpl(XfsbcgdYjXmfwRepository repository) {
        super(repository);
    }

}
