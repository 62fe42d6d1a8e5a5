/*
 * Calls RuleVerifyService.verify on the cron schedule in verifyTask.cron, which falls back to
 * every ten seconds. Any exception from verify, including ClassNotFoundException, propagates to
 * the scheduler.
 */
package com.garralin.zbph.schedual.scheduler;

import com.garralin.zbph.schedual.service.RuleVerifyService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class RuleVerifyScheduler {

    @Autowired
    private RuleVerifyService ruleVerifyService;

    @Scheduled(cron = "${verifyTask.cron:0/10 * * * * ?}")
    public void pollingTask() throws ClassNotFoundException {
        System.out.println("正在执行数据查验定时任务！");
        ruleVerifyService.verify();
    }
}
