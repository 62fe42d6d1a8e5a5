/*
 * Runs rule verification through the inherited verifyTask, resolving each task handler by loading
 * the named class and fetching its bean from the Spring context.
 */
package com.garralin.zbph.schedual.service.impl;

import com.garralin.zbph.biz.service.base.VerifyTaskManageService;
import com.garralin.zbph.schedual.service.RuleVerifyService;
import com.garralin.zbph.sys.support.SpringContextUtil;

import org.springframework.stereotype.Service;

@Service
public class RuleVerifyServiceImpl extends AbstractRuleVerify implements RuleVerifyService {

    @Override
    public void verify() {
        verifyTask();
    }

    @Override
    protected VerifyTaskManageService getTaskBean(String customClass) throws Exception {
        return (VerifyTaskManageService)SpringContextUtil.getBean(Class.forName(customClass));
    }
}
