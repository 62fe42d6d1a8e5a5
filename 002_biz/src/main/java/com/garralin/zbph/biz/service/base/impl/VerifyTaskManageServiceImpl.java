/*
 * Registers the VerifyTaskManageService bean; verifyManage takes a VerifyTask and returns at once
 * without reading or changing anything.
 */
package com.garralin.zbph.biz.service.base.impl;

import com.garralin.zbph.biz.domain.base.VerifyTask;
import com.garralin.zbph.biz.service.base.VerifyTaskManageService;

import org.springframework.stereotype.Service;

@Service
public class VerifyTaskManageServiceImpl implements VerifyTaskManageService {
    @Override
    public void verifyManage(VerifyTask verifyTask) {

    }
}
