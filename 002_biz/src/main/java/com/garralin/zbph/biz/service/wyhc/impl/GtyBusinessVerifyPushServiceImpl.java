/*
 * Becomes the BusinessVerifyPushService bean when business.verify.type is gty or unset; it adds no
 * logic of its own, and generateStart hands the DTO straight to start, inherited from
 * AbstracGtyPushServiceImpl.
 */
package com.garralin.zbph.biz.service.wyhc.impl;

import com.garralin.zbph.biz.dto.wyhc.BusinessPushDTO;
import com.garralin.zbph.biz.service.wyhc.BusinessVerifyPushService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * 外业核查推送（GTY）：把立项、验收项目的新增耕地范围打包推送到 GTY 并记录外业核查任务。
 */
@Service
@ConditionalOnProperty(name = "business.verify.type", havingValue = "gty", matchIfMissing = true)
public class GtyBusinessVerifyPushServiceImpl extends AbstracGtyPushServiceImpl implements BusinessVerifyPushService {

    @Override
    public void generateStart(BusinessPushDTO businessPushDTO) {
        start(businessPushDTO);
    }
}
