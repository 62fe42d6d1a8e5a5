/*
 * Declares the login contract run through UIS: credential and certificate login, token refresh and
 * logout, and lookups from an access token to a user id, user record, user JSON, menus and
 * password changes. The login, refresh and menu calls return MyLoginResponse, while the user
 * lookups and password methods declare checked exceptions.
 */
package com.garralin.zbph.sys.service;

import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.dto.MyLoginResponse;

// 登录接口：使用UIS验证用户名和密码，获取用户信息、token
public interface ILoginServiceUIS {
    // 判断是否启用UIS登录接口
    boolean isUISEnable();

    // 使用UIS登录验证
    MyLoginResponse checkLogin(String username, String password, String appkey, String appsecret);

    // 刷新token
    MyLoginResponse freshToken(String token);

    // 使用数字签章信息登录
    MyLoginResponse checkLoginByCA(String certificate);

    // 注销
    void logOut(String accessToken);

    String queryUserIdByToken(String accessToken)
            throws Exception;

    SysUser querySysUserByToken(String accessToken)
            throws Exception;

    JSONObject querySysUserInfoByToken(String accessToken)
            throws Exception;

    SysUser querySysUserById(String accessToken, String userId)
            throws Exception;

    /**
     * appKey is an int here, whereas checkLogin takes the app key as a String.
     */
    MyLoginResponse queryUserMenusByToken(String token, int appKey);

    JSONObject modifyUserPwd(String token, String userId, String oldPwd, String newPwd)
            throws Exception;

    JSONObject changeUserPwd(String token, String userId, String oldPwd, String newPwd)
            throws Exception;
}
