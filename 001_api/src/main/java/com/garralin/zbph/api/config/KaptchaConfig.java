/*
 * Provides the DefaultKaptcha captcha producer bean, configured from kaptcha.properties on the
 * classpath.
 */
package com.garralin.zbph.api.config;

import com.google.code.kaptcha.impl.DefaultKaptcha;
import com.google.code.kaptcha.util.Config;

import java.util.Properties;

import org.springframework.context.annotation.Bean;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.stereotype.Component;

/**
 * 验证码生成工具配置类
 */
@Component
public class KaptchaConfig {
    @Bean
    public DefaultKaptcha defaultKaptcha() throws Exception {
        DefaultKaptcha defaultKaptcha = new DefaultKaptcha();
        try {
            //使用Spring ClassPathResource加载配置文件
            Resource resource = new ClassPathResource("kaptcha.properties");
            //通过Spring PropertiesLoaderUtils加载配置
            Properties props = PropertiesLoaderUtils.loadProperties(resource);
            //配置defaultKaptcha
            defaultKaptcha.setConfig(new Config(props));
        } catch (Exception e) {
            // A missing or unreadable file is only printed, and the bean is still returned without
            // setConfig having been called.
            e.printStackTrace();
        }
        return defaultKaptcha;

    }

}
