/*
 * Contract for writing business verification results into the business management platform.
 */
package com.garralin.zbph.biz.service.wyhc;

import com.garralin.zbph.biz.dto.wyhc.BusinessPushDTO;

public interface BusinessVerifyPushService {

    /**
     * 将业务核查结果写入业务管理平台
     */
    void generateStart(BusinessPushDTO businessPushDTO);
}
