package com.garralin.zbph.server;

import com.garralin.zbph.api.config.AppSetting;
import com.garralin.zbph.api.listener.LoadMessageListener;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Only the listed packages are component-scanned; this explicit list replaces the default scan of
 * this class's own package. Repositories and entities are found in any com.garralin dao or domain
 * package.
 */
@EnableConfigurationProperties({AppSetting.class})
@EnableCaching
@EnableScheduling
@EnableJpaAuditing
@EnableJpaRepositories("com.garralin.**.dao")
@EntityScan(basePackages = {"com.garralin.**.domain"})
@ComponentScan({"com.garralin.base.*", "com.garralin.zbph.sys",
        "com.garralin.zbph.biz", "com.garralin.zbph.api"})
@SpringBootApplication
public class ZbphServerApplication {

  public static void main(String[] args) {
	  SpringApplication app = new SpringApplication(ZbphServerApplication.class);
	  // The listener must be added before run() so it also receives events fired during startup.
	  app.addListeners(new ApplicationListener[]{new LoadMessageListener(" 占补平衡服务")});
	  app.run(args);
  }

}
