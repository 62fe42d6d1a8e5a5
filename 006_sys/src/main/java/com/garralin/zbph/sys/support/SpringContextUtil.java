/*
 * Lets code that Spring does not manage fetch beans: Spring hands this component its
 * ApplicationContext, and the component keeps it in a static field that both static getBean
 * lookups read.
 */
package com.garralin.zbph.sys.support;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 在非 Spring 管理的代码中按类型或名称取得 Bean
 */
@Component
public class SpringContextUtil implements ApplicationContextAware {
    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        context = applicationContext;
    }

    /**
     * The field stays null until Spring has called setApplicationContext, so a lookup made before
     * then throws NullPointerException.
     */
    public static <T> T getBean(Class<T> clazz) {
        return context.getBean(clazz);
    }

    public static Object getBean(String name) {
        return context.getBean(name);
    }
}
