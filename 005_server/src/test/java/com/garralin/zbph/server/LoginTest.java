package com.garralin.zbph.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 1: sign-in through the UIS stand-in, the login interceptor, sign-out. */
class LoginTest {

    @BeforeAll
    static void start() throws Exception {
        WebProgram.start();
    }

    @Test
    void signInPassesInterceptorAndSignOutEndsIt() throws Exception {
        String token = SysTestSupport.token("xuanwu", "xuanwu123");
        String[] info = SysTestSupport.redis().get("token:" + token).replace("\"", "").split(";");
        assertEquals("xuanwu", info[0]);
        assertEquals("2", info[1]);
        assertEquals(5, info.length, "user;userId;pwd;expireTime;uisExpireTime");
        assertEquals("", info[2], "the token cache keeps no password");

        JSONObject user = JSON.parseObject(SysTestSupport.get("/user/userInfo.action?token=" + token, token).body());
        assertEquals("SUCCESS", user.getString("status"));
        assertEquals("320102", user.getString("regionCode"));
        assertEquals("玄武区经办人", user.getString("rname"));

        JSONObject noLogin = JSON.parseObject(SysTestSupport.get("/user/userInfo.action?token=" + token, null).body());
        assertEquals("NOLOGIN", noLogin.getString("status"));
        JSONObject unknown = JSON.parseObject(SysTestSupport.get("/user/userInfo.action?token=" + token, "no-such-token").body());
        assertEquals("NOLOGIN", unknown.getString("status"), "an unknown token is told to sign in again");

        assertEquals("SUCCESS", JSON.parseObject(SysTestSupport.postForm("/login/logout.action", token,
                java.util.Map.of()).body()).getString("status"));
        long ttl = SysTestSupport.redis().ttl("token:" + token);
        assertTrue(ttl >= -2 && ttl <= 5, "sign-out leaves the token seconds to live, not hours: " + ttl);
        // the UIS stand-in has dropped the token: the user lookup fails
        JSONObject afterLogout = JSON.parseObject(SysTestSupport.get("/user/userInfo.action?token=" + token, token).body());
        assertEquals("FAILURE", afterLogout.getString("status"));
    }

    @Test
    void tokenNearItsEndIsRenewedAndKeepsWorking() throws Exception {
        String token = SysTestSupport.token();
        long now = System.currentTimeMillis();
        // 10 minutes left: the interceptor renews the token for token.expire hours
        SysTestSupport.redis().set("token:" + token,
                "\"admin;1;admin123;" + (now + 600_000) + ";" + (now + 7_200_000) + "\"");
        for (int i = 0; i < 2; i++) {
            JSONObject me = JSON.parseObject(SysTestSupport.get("/user/userInfo.action?token=" + token, token).body());
            assertEquals("SUCCESS", me.getString("status"), "request " + (i + 1) + ": " + me);
        }
        assertTrue(SysTestSupport.redis().ttl("token:" + token) > 3600);
    }

    @Test
    void wrongPasswordAndWrongCaptchaAreRefused() throws Exception {
        JSONObject wrongPassword = SysTestSupport.login("admin", "not-the-password", null);
        assertEquals("FAILURE", wrongPassword.getString("status"));
        assertEquals("用户名或密码错误", wrongPassword.getString("message"));
        assertEquals(401, wrongPassword.getIntValue("errorCode"));

        JSONObject wrongCaptcha = SysTestSupport.login("admin", "admin123", "0000x");
        assertEquals("验证码不正确", wrongCaptcha.getString("message"));

        // a missing parameter (a checked exception) answers the FAILURE envelope
        java.net.http.HttpResponse<String> noPassword = SysTestSupport.postForm("/login/login.action", null,
                java.util.Map.of("username", "admin"));
        assertEquals(200, noPassword.statusCode());
        assertEquals("FAILURE", JSON.parseObject(noPassword.body()).getString("status"));
    }
}
