package com.garralin.zbph.schedual.server;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * These packages replace the default scan of this class's package, so beans outside them are not
 * registered; entities and repositories are matched in any com.garralin module.
 */
@ComponentScan({"com.garralin.base.*","com.garralin.zbph.sys","com.garralin.zbph.biz","com.garralin.zbph.schedual"})
@EntityScan(basePackages = {"com.garralin.**.domain"})
@EnableJpaRepositories(basePackages = {"com.garralin.**.dao"})
@EnableScheduling
@EnableCaching
@SpringBootApplication
public class SchedulerApplication {

    public static void main(String[] args) {

        SpringApplication app = new SpringApplication(SchedulerApplication.class);
        app.run(args);
    }
}
