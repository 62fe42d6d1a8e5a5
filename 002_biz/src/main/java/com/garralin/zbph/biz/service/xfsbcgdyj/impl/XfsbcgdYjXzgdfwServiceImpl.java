/*
 * Has no logic of its own: every operation comes from AbstractSpaceBaseServiceImpl, typed to this
 * entity and its repository.
 */
package com.garralin.zbph.biz.service.xfsbcgdyj.impl;

import com.garralin.zbph.biz.dao.xfsbcgdyj.XfsbcgdYjXzgdfwRepository;
import com.garralin.zbph.biz.domain.xfsbcgdyj.XfsbcgdYjXzgdfw;
import com.garralin.zbph.biz.service.base.impl.AbstractSpaceBaseServiceImpl;
import com.garralin.zbph.biz.service.xfsbcgdyj.XfsbcgdYjXzgdfwService;

import org.springframework.stereotype.Service;

@Service
public class XfsbcgdYjXzgdfwServiceImpl extends AbstractSpaceBaseServiceImpl<XfsbcgdYjXzgdfw, XfsbcgdYjXzgdfwRepository> implements XfsbcgdYjXzgdfwService {

    /**
     * The repository is injected through the constructor and handed to the base class.
     */
    public XfsbcgdYjXzgdfwServiceImpl(XfsbcgdYjXzgdfwRepository repository) {
        super(repository);
    }

}
