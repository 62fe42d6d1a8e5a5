/*
 * Resolves the current SysUser for a request and narrows its roles by the access_role header.
 * Spring injects the login service, the timeout and the RedisTemplate into instance members. init
 * copies the first two into static fields, and the setter hands the template to JwtUtil, so the
 * static getSysUser works only after this bean is initialized.
 */
package com.garralin.zbph.biz.supoort;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.garralin.zbph.sys.domain.SimpleRole;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.service.ILoginServiceUIS;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class SysUserUtil {
    static final String AUTH_USER = "_$user$_";

    private static ILoginServiceUIS loginServiceUIS;
    //sso登录超时时间(单位:秒)
    private static Integer ssoTimeOut;
    @Autowired
    private ILoginServiceUIS loginServiceUISOrigin;
    @Value("${sso.timeout}")
    private Integer ssoTimeOutOrigin;

    @Autowired
    public void setRedisTemplate(RedisTemplate redisTemplate) {
        JwtUtil.redisTemplate = redisTemplate;
    }

    @PostConstruct
    public void init(){
        loginServiceUIS = loginServiceUISOrigin;
        ssoTimeOut = ssoTimeOutOrigin;
    }

    /**
     * Lookup order is the request attribute, then Redis under accessToken plus "_SSO_USER", then
     * the login service. Exceptions from either remote lookup are printed and the next step is
     * tried, and null is returned when all fail. A user found in the request attribute skips role
     * filtering.
     */
    public static SysUser getSysUser(HttpServletRequest request) {
        SysUser sysUser = (SysUser) request.getAttribute(AUTH_USER);
        if (ObjectUtil.isNull(sysUser)) {
            String accessToken = request.getHeader("access_token");

            //优先从缓存中获取
            try {
                sysUser = (SysUser) JwtUtil.redisTemplate.opsForValue().get(accessToken + "_" + "SSO_USER");
                if (ObjectUtil.isNotNull(sysUser)) {
                    filterRolesByAccessRole(request, sysUser);
                    return sysUser;
                }
            } catch (Exception ex) {
                System.out.println("获取用户信息异常===" + ex.getMessage());
            }
            //单点获取
            try {
                sysUser = loginServiceUIS.querySysUserByToken(accessToken);
                if (ObjectUtil.isNotNull(sysUser)) {
                    // The cache write comes before filtering, so the stored entry keeps the full
                    // role set and each request filters it by its own header.
                    JwtUtil.redisTemplate.opsForValue().set(accessToken + "_" + "SSO_USER", sysUser, ssoTimeOut, TimeUnit.SECONDS);
                    filterRolesByAccessRole(request, sysUser);
                    return sysUser;
                } else {
                    System.out.println("单点用户获取失败!");
                }
            } catch (Exception ex) {
                System.out.println("获取用户信息异常===" + ex.getMessage());
            }
        }
        return sysUser;
    }

    private static void filterRolesByAccessRole(HttpServletRequest request, SysUser user) {
        String accessRole = request.getHeader("access_role");
        if (StrUtil.isBlank(accessRole)){
            return;
        }
        if (user == null || user.getRoles() == null){
            return;
        }
        // The header is split on commas without trimming, so "r1,r2" allows ids r1 and r2, but
        // "r1, r2" allows " r2". Unlisted roles are removed from the user object in place, and a
        // blank header leaves the roles unchanged.
        Set<String> allowedIds = new HashSet<>(Arrays.asList(accessRole.split(",")));
        Set<SimpleRole> filtered = user.getRoles().stream()
                .filter(role -> allowedIds.contains(role.getId()))
                .collect(Collectors.toSet());
        user.setRoles(filtered);
    }
}
