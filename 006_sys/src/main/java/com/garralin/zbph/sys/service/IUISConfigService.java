/*
 * Exposes the UIS settings: whether it is enabled, its version, service number, URL and app
 * credentials.
 */
package com.garralin.zbph.sys.service;

public interface IUISConfigService {
    // 判断是否启用UIS接口
    boolean isUISEnable();
    // 版本号
    String getVersion();
    // 许可服务号，用于获取restapi的token信息
    String getXservice();
    // 登录接口URL
    String getUISURL();
    // 登录接口分配的Appkey
    String getAppkey();
    // 登录接口分配的Appsecret
    String getAppsecret();
}
