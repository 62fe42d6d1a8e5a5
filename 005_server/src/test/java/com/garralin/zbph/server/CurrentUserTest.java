package com.garralin.zbph.server;

import com.alibaba.fastjson.JSON;

import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 3b: SysUserUtil asks the user service once, keeps the user in Redis for sso.timeout and reads it from there. */
class CurrentUserTest {

    @BeforeAll
    static void start() throws Exception {
        WebProgram.start();
    }

    private static String taskUser(String token, String type) throws Exception {
        assertEquals("SUCCESS", JSON.parseObject(CoreTestSupport.postJson("/zbph/task/createByJson.do", token,
                "{\"type\":\"" + type + "\",\"classPath\":\"com.garralin.zbph.NoSuchExecutor\"}").body()).getString("status"));
        try (Connection c = WebProgram.db();
             PreparedStatement ps = c.prepareStatement("select f_userid from tb_zbph_task_manage where f_type = ?")) {
            ps.setString(1, type);
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                return rs.getString(1);
            }
        }
    }

    @Test
    void userIsResolvedFromTheUserServiceThenFromRedis() throws Exception {
        String token = SysTestSupport.token();
        String key = token + "_SSO_USER";
        assertEquals("1", taskUser(token, "h2-user-uis"));
        String cached = SysTestSupport.redis().get(key);
        assertTrue(cached.contains("\"xzqdm\":\"320100\""), cached);
        long ttl = SysTestSupport.redis().ttl(key);
        assertTrue(ttl > 7000 && ttl <= 7200, "kept for sso.timeout: " + ttl);

        // the user's own id is the first "id" of the cached object (its roles follow)
        SysTestSupport.redis().setex(key, ttl, cached.replaceFirst("\"id\":\"1\"", "\"id\":\"h2-cached\""));
        assertEquals("h2-cached", taskUser(token, "h2-user-redis"));
    }

    private static JSONObject operations(String token, String accessRole) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(WebProgram.BASE
                + "/zbph/zbtj/zbhj/processOperMap.json?group=ZBHJ")).header("access_role", accessRole);
        JSONObject body = JSON.parseObject(HttpClient.newHttpClient().send(b.header("access_token", token).build(),
                java.net.http.HttpResponse.BodyHandlers.ofString()).body());
        assertEquals("SUCCESS", body.getString("status"), body.toJSONString());
        return body.getJSONObject("data");
    }

    @Test
    void accessRoleHeaderNarrowsTheRoles() throws Exception {
        String token = SysTestSupport.token();
        // operations open to every role ("*") stay; those of admin and sjsh go with their roles
        assertTrue(operations(token, "1,2").size() > operations(token, "99").size());
    }
}
