/*
 * Applies LoginHandlerInterceptorAdapter to every path except a fixed list of login, static
 * resource, export/download, task and file paths, plus the comma-separated patterns in
 * access.verify.excludePath. The interceptor comes from a @Bean method, and calling that method
 * inside this @Configuration class returns the Spring-managed instance, so its @Value and
 * @Autowired fields are filled.
 */
package com.garralin.zbph.api.config;

import com.garralin.zbph.api.interceptor.LoginHandlerInterceptorAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class LoginConfig implements WebMvcConfigurer {
    @Value("${access.verify.excludePath:}")
    private String excludePath;

    private static ArrayList<String> path=new ArrayList<>(Arrays.asList("/login/**","/resource/**"
            ,"/**/*.html","/**/*.js","/**/*.css","/**/*.woff","/**/*.xls","/**/*.xlsx","/**/*.ttf"
            ,"/sysconfig/findLogo/**"
            ,"/**/exportShp.do","/**/exportExcel.do","/**/downloadQrd.do"
            ,"/**/exportExcelByProcessState.do","/**/download.do","/**/download.do"
            ,"/zbph/task/**","/baseFile/**"
    ));

    @Bean
    LoginHandlerInterceptorAdapter getLoginHandlerInterceptorAdapter() {
        return new LoginHandlerInterceptorAdapter();
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        InterceptorRegistration registration=registry.addInterceptor(getLoginHandlerInterceptorAdapter());
        registration.addPathPatterns("/**");
        List<String> list=Arrays.asList(excludePath.split(","));
        path.addAll(list);
        registration.excludePathPatterns(path);
    }
}
