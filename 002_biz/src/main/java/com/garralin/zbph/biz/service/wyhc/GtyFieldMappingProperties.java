/*
 * Binds the three field-name maps configured under gty.field-mapping into one Spring bean. Each
 * map is keyed as set in configuration.
 */
package com.garralin.zbph.biz.service.wyhc;

import java.util.Map;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 *  @description:  字段配置信息
 */
@Data
@Component
@ConfigurationProperties(prefix = "gty.field-mapping")
public class GtyFieldMappingProperties {
    private Map<String, String> lx;
    private Map<String, String> ys;
    private Map<String, String> rcbgdc;

}
