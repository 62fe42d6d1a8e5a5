/*
 * Spring component bound to properties under the "project" prefix, loaded from
 * application-project.properties; it declares no fields to hold them.
 */
package com.garralin.zbph.api.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

@ConfigurationProperties(prefix = "project")
@Component
@PropertySource("classpath:application-project.properties")
public class AppSetting {

}
