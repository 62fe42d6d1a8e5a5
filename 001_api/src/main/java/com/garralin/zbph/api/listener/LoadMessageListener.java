/*
 * Logs that the service named in the constructor has finished starting, once Spring Boot publishes
 * ApplicationReadyEvent.
 */
package com.garralin.zbph.api.listener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * 启动监听：程序启动完成后报告服务名称
 */
public class LoadMessageListener implements ApplicationListener<ApplicationEvent> {

    private static final Logger log = LoggerFactory.getLogger(LoadMessageListener.class);

    private final String serviceName;

    public LoadMessageListener(String serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    public void onApplicationEvent(ApplicationEvent event) {
        // The listener is typed for every ApplicationEvent, so this check skips all other events
        // and ignores them.
        if (event instanceof ApplicationReadyEvent) {
            log.info("{} 启动完成", serviceName);
        }
    }
}
