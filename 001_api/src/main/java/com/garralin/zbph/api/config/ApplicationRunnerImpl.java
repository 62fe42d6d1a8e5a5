/*
 * Runs once after the Spring context has started: it starts the managed background tasks through
 * BaseTaskManageService, then prints the configured backend path to standard output.
 */
package com.garralin.zbph.api.config;

import com.garralin.zbph.biz.constant.base.ConfigConstant;
import com.garralin.zbph.biz.service.base.BaseTaskManageService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class ApplicationRunnerImpl implements ApplicationRunner {

    @Autowired
    private BaseTaskManageService baseTaskManageService;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        baseTaskManageService.startTasks();
        // Printed only if startTasks returns without throwing.
        System.out.println("当前系统后端地址为："+ ConfigConstant.SysConfig.System_Path);
    }
}
