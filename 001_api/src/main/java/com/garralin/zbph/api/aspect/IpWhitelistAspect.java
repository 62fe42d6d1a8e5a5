/*
 * Guards every method annotated with @IpWhitelist by comparing the request's connection address
 * with a comma-separated list from the zbjy.ip.whitelist property. The annotated method runs only
 * when the list is non-blank and contains that address exactly. Otherwise the aspect returns a
 * BaseResponse failure in place of the method's result, so annotated methods need a return type
 * that can hold a BaseResponse.
 */
package com.garralin.zbph.api.aspect;

import com.garralin.base.dto.BaseResponse;
import com.garralin.zbph.api.annotation.IpWhitelist;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * IP白名单校验切面
 * 用于校验请求来源IP是否在白名单中
 *
 */
@Aspect
@Component
public class IpWhitelistAspect {

    private static final Logger log = LoggerFactory.getLogger(IpWhitelistAspect.class);

    /**
     * IP白名单配置
     * 支持多个IP，逗号分隔，为空时拒绝所有请求
     */
    @Value("${zbjy.ip.whitelist:}")
    private String whitelistConfig;

    /**
     * 环绕通知：校验请求IP是否在白名单中
     *
     * @param joinPoint    切点
     * @param ipWhitelist  注解
     * @return 方法执行结果
     * @throws Throwable 异常
     */
    @Around("@annotation(ipWhitelist)")
    public Object checkIp(ProceedingJoinPoint joinPoint, IpWhitelist ipWhitelist) throws Throwable {
        // 获取客户端IP
        String clientIp = getClientIp();

        // 如果白名单配置为空，拒绝所有请求
        if (!StringUtils.hasText(whitelistConfig)) {
            // A blank or whitespace-only property rejects every request, including when the
            // property is missing, since its default is empty.
            log.warn("IP白名单未配置，拒绝访问，来源IP: {}", clientIp);
            return BaseResponse.buildFailuaResponse("访问被拒绝：IP白名单未配置");
        }

        // 解析白名单
        List<String> whitelist = Arrays.stream(whitelistConfig.split(","))
                .map(String::trim)
                .filter(StringUtils::hasText)
                .collect(Collectors.toList());

        // 校验IP是否在白名单中
        if (!whitelist.contains(clientIp)) {
            log.warn("IP白名单校验失败，来源IP: {}，白名单: {}", clientIp, whitelist);
            return BaseResponse.buildFailuaResponse("访问被拒绝：IP不在白名单中");
        }

        log.debug("IP白名单校验通过，来源IP: {}", clientIp);
        // Reached only after both checks pass; exceptions from the target method propagate
        // unchanged.
        return joinPoint.proceed();
    }

    /**
     * 获取客户端IP
     * 取连接的来源地址；X-Forwarded-For、X-Real-IP 由客户端自填，不作依据
     *
     * @return 客户端IP
     */
    private String getClientIp() {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if (attributes == null) {
            // Outside a request-bound thread there is no request, and the text "unknown" then
            // fails the check unless that literal is listed.
            return "unknown";
        }

        HttpServletRequest request = attributes.getRequest();
        // The address of the direct peer; behind a proxy this is the proxy's address, so the proxy
        // must be whitelisted.
        return request.getRemoteAddr();
    }
}
