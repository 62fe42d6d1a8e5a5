/*
 * Declares the token-based REST calls to UIS, which return raw fastjson JSONObject results for
 * user, user list, organisation and password operations. Its modifyUserPwd takes the two passwords
 * before token and userId, the reverse of the order in the ILoginServiceUIS method of the same
 * name.
 */
package com.garralin.zbph.sys.service;

import com.alibaba.fastjson.JSONObject;

import org.springframework.stereotype.Repository;

@Repository
public interface IUISRestAPIService {
    // 获取用户信息
    JSONObject getUserInfo(String token) throws Exception;

    // 获取指定用户信息
    JSONObject getUserById(String token, String userId) throws Exception;

    // 获取用户的简单信息
    JSONObject getSimpleUserInfo(String token, String userId) throws Exception;

    // 获取所有用户信息
    JSONObject getUserList(String token) throws Exception;

    // 获取组织机构树
    JSONObject getOrgTree(String token, String orgTreeId, String orgIds) throws Exception;

    // 获取用户的所有组织机构列表
    JSONObject getOrgInfo(String token, String userId, String orgId, String orgTreeID) throws Exception;

    // 修改用户密码
    JSONObject modifyUserPwd(String odlPwd, String newPwd, String token, String userId) throws Exception;

    // 获取版本信息
    String getVersion();
}
