package com.garralin.zbph.schedual.service;

/**
 * 规则校验
 */
public interface RuleVerifyService{

    /**
     * 开始校验任务
     */
    void verify();

}
