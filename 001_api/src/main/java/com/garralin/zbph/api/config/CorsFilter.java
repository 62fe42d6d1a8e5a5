/*
 * Servlet filter, registered as a component, that adds five CORS headers to each response it sees,
 * with values from ConfigConstant.SysConfig, and then passes the request on.
 */
package com.garralin.zbph.api.config;

import com.garralin.zbph.biz.constant.base.ConfigConstant;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;

@Component
public class CorsFilter implements Filter {

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
            throws IOException, ServletException {
        HttpServletResponse response = (HttpServletResponse) res;
        //支持哪些客户端，*代表支持所有客户端
        response.setHeader("Access-Control-Allow-Origin", ConfigConstant.SysConfig.Access_Control_Allow_Origin);
        //支持得请求方式
        response.setHeader("Access-Control-Allow-Methods", ConfigConstant.SysConfig.Access_Control_Allow_Methods);
        //预检结果缓存时间，期间不再发options请求
        response.setHeader("Access-Control-Max-Age", ConfigConstant.SysConfig.Access_Control_Max_Age);
        //允许请求自己添加的头
        response.setHeader("Access-Control-Allow-Headers", ConfigConstant.SysConfig.Access_Control_Allow_Headers);
        //Credentials，浏览器请求时的cookie
        response.setHeader("Access-Control-Allow-Credentials", ConfigConstant.SysConfig.Access_Control_Allow_Credentials);
        // The headers are set before the chain runs because they can no longer be added once a
        // handler commits the response; preflight OPTIONS requests are not answered here and also
        // continue down the chain.
        chain.doFilter(req, res);
    }

}
