/*
 * Single entry point that manages one VerifyTask passed in.
 */
package com.garralin.zbph.biz.service.base;

import com.garralin.zbph.biz.domain.base.VerifyTask;

public interface VerifyTaskManageService {
    void verifyManage(VerifyTask task);
}
