/*
 * Signs in to a remote HTTP service with configured credentials and caches the returned session
 * object in Redis, keyed by the login name. getUserInfo reuses that cached session and signs in
 * again only when it is missing or close to expiry. The update and reset calls take the key, token
 * and authorization from the session, wrap their fields as {"data":{...}}, encrypt that with SM4
 * under the session key and post the Base64 text with the token headers. The helper encryptors are
 * public, so other services can build bodies the same way.
 */
package com.garralin.zbph.biz.service.zbsync;

import cn.hutool.core.util.CharsetUtil;
import cn.hutool.crypto.Mode;
import cn.hutool.crypto.Padding;
import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.symmetric.SM4;
import cn.hutool.crypto.symmetric.SymmetricCrypto;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garralin.zbph.sys.service.RedisService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class UsermanageService {

    private static final Logger log = LoggerFactory.getLogger(UsermanageService.class);

    /**
     * The base URL and sign-in values all come from project.zbsync properties; the paths
     * /auth/validate, /auth/updateUserInfo and /auth/resetPassword are appended to url.
     */
    @Value("${project.zbsync.url:''}")
    protected String url;
    @Value("${project.zbsync.login:''}")
    protected String login;
    @Value("${project.zbsync.password:''}")
    protected String password;
    @Value("${project.zbsync.appId:''}")
    protected String appId;
    @Value("${project.zbsync.appSecret:''}")
    protected String appSecret;

    @Autowired
    private RedisService redisService;

    /**
     * Returns the response's data object, or null when the request, parsing or reading data fails,
     * since every exception is caught and logged here.
     */
    public JSONObject login() {
        JSONObject object = null;
        try {
            log.info("获取部用户信息开始:");
            JSONObject paramJson = new JSONObject();
            paramJson.put("login", login);
            // The password is sent as its SM3 digest, not as plain text.
            paramJson.put("password", SmUtil.sm3(password));
            paramJson.put("appId", appId);
            paramJson.put("appSecret", appSecret);
            JSONObject data = new JSONObject();
            data.put("data", paramJson);
            String params = JSONObject.toJSONString(data);
            // credentials are not written to the log
            log.info("获取部用户信息参数:" + login + "," + appId);
            HttpResponse result = HttpUtil.createPost(url + "/auth/validate")
                    .header("Content-Type", "application/json")
                    .body(params)
                    .execute();
            // response carries key and tokens, only the status is logged
            log.info("获取部用户信息结果:" + result.getStatus());
            // If parsing succeeds but reading expire or writing the cache fails, the parsed object
            // is still returned without being cached.
            object = JSON.parseObject(result.body()).getJSONObject("data");
            Long expire = object.getLong("expire");
            // The cache entry lives for the expire value from the response, so its lifetime
            // follows the remote session.
            redisService.set(login, JSONObject.toJSONString(object), expire);
        } catch (Exception e) {
            log.error("获取部用户信息失败:" + e.getMessage());
            e.printStackTrace();
        }
        return object;
    }

    public JSONObject getUserInfo() {

        // The cached session is reused only while it exists and ttl reports more than 30;
        // otherwise login() fetches a new one, which can itself be null.
        return redisService.get(login)!=null&&redisService.ttl(login) > 30 ? JSON.parseObject(redisService.get(login)) : login();

    }

    public JSONObject updateUserInfo(String phone, String email) {
        // A null session is turned into an IllegalStateException so no request is sent without
        // keys.
        JSONObject userinfo = getUserInfo();
        if (userinfo == null) {
            throw new IllegalStateException("获取部用户信息失败");
        }
        // key encrypts the body, while token and authorization go out as the Token-Auth and
        // Authorization headers.
        String key = userinfo.getString("key");
        String token = userinfo.getString("token");
        String authorization = userinfo.getString("authorization");

        JSONObject paramJson = new JSONObject();
        paramJson.put("phone", phone);
        paramJson.put("email", email);
        //统一加密
        String encryptBase64Str = getEncryptBase64Str(paramJson, key);

        HttpResponse result = HttpUtil.createPost(url + "/auth/updateUserInfo")
                .header("Content-Type", "application/json")
                .header("Token-Auth", token)
                .header("Authorization", authorization)
                .body(encryptBase64Str)
                .execute();
        // The reply body is parsed as plain JSON and returned without checking the HTTP status.
        JSONObject object = JSON.parseObject(result.body());
        return object;
    }

    /**
     * 密码重置
     * @return
     */
    public JSONObject resetPassword(String oldPassword, String newPassword) {
        // Both passwords are SM3-hashed before encryption, as login() hashes its own password.
        JSONObject userinfo = getUserInfo();
        if (userinfo == null) {
            throw new IllegalStateException("获取部用户信息失败");
        }
        String key = userinfo.getString("key");
        String token = userinfo.getString("token");
        String authorization = userinfo.getString("authorization");

        JSONObject paramJson = new JSONObject();
        paramJson.put("oldPassword", SmUtil.sm3(oldPassword));
        paramJson.put("newPassword", SmUtil.sm3(newPassword));
        String encryptBase64Str = getEncryptBase64Str(paramJson, key);

        HttpResponse result = HttpUtil.createPost(url + "/auth/resetPassword")
                .header("Content-Type", "application/json")
                .header("Token-Auth", token)
                .header("Authorization", authorization)
                .body(encryptBase64Str)
                .execute();
        JSONObject object = JSON.parseObject(result.body());
        return object;
    }


    /**
     * 对JsonObject 封装成{data:{}}加密
     * @param param
     * @param key
     * @return
     */
    public String getEncryptBase64Str(JSONObject param, String key) {
        // Wrapping under data gives {"data":{...}}, the shape updateUserInfo and resetPassword
        // send.
        JSONObject data=new JSONObject();
        data.put("data",param);

        // WriteMapNullValue keeps null fields, so a null email is sent as "email":null instead of
        // being dropped.
        String paramsStr = JSON.toJSONString(data, SerializerFeature.WriteMapNullValue);
        // The UTF-8 bytes of key are the SM4 key, which the SM4 standard fixes at 128 bits, so key
        // must encode to exactly 16 bytes; ECB with PKCS5 padding uses no IV.
        SymmetricCrypto sm4 = new SM4(Mode.ECB, Padding.PKCS5Padding, key.getBytes(CharsetUtil.CHARSET_UTF_8));
        String encryptBase64Str = sm4.encryptBase64(paramsStr);
        return encryptBase64Str;
    }


    /**
     * 对JsonObject 选择性封装成{data:{}}加密
     * @param param
     * @param key
     * @param paramWithData 是否需要封装在 data
     * @return
     */
    public String getEncryptBase64StrParamWithData(JSONObject param, String key,Boolean paramWithData) {
        JSONObject data=new JSONObject();
        // paramWithData is unboxed here, so it must not be null; false sends {"phone":"x"} in
        // place of {"data":{"phone":"x"}}.
        if (paramWithData){
            data.put("data",param);
        }else {
            data=param;
        }

        String paramsStr = JSON.toJSONString(data, SerializerFeature.WriteMapNullValue);
        SymmetricCrypto sm4 = new SM4(Mode.ECB, Padding.PKCS5Padding, key.getBytes(CharsetUtil.CHARSET_UTF_8));
        String encryptBase64Str = sm4.encryptBase64(paramsStr);
        return encryptBase64Str;
    }

    /**
     * 对JsonArray 加密
     * @param param
     * @param key
     * @return
     */
    public String getEncryptBase64StrForArray(JSONArray param, String key) {
        // Same wrapping and SM4 encryption as getEncryptBase64Str, but for a JSON array, so the
        // body is {"data":[...]}.
        JSONObject data=new JSONObject();
        data.put("data",param);

        String paramsStr = JSON.toJSONString(data, SerializerFeature.WriteMapNullValue);
        SymmetricCrypto sm4 = new SM4(Mode.ECB, Padding.PKCS5Padding, key.getBytes(CharsetUtil.CHARSET_UTF_8));
        String encryptBase64Str = sm4.encryptBase64(paramsStr);
        return encryptBase64Str;
    }


}
