package com.garralin.zbph.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import io.lettuce.core.RedisClient;
import io.lettuce.core.api.StatefulRedisConnection;
import io.lettuce.core.api.sync.RedisCommands;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Sign-in for tests: fetches a captcha through the login controller, reads its text from Redis (where
 * LoginService keeps it per session) and signs in through the UIS stand-in (stubs/servers/uis must run).
 */
public final class SysTestSupport {

    private static RedisCommands<String, String> redis;

    private SysTestSupport() {
    }

    /** Signs in as the stand-in's admin (region 320100) and returns the access token. */
    public static String token() throws Exception {
        return token("admin", "admin123");
    }

    /** Signs in and returns the access token; fails when the sign-in fails. */
    public static String token(String username, String password) throws Exception {
        JSONObject body = login(username, password, null);
        if (!"SUCCESS".equals(body.getString("status"))) {
            throw new IllegalStateException("sign-in failed: " + body);
        }
        return body.getString("token");
    }

    /** Posts the sign-in form with the captcha of a fresh session (or the given code) and returns the answer. */
    public static JSONObject login(String username, String password, String code) throws Exception {
        CookieManager cookies = new CookieManager();
        HttpClient client = HttpClient.newBuilder().cookieHandler(cookies).build();
        client.send(HttpRequest.newBuilder(URI.create(WebProgram.BASE + "/login/captcha.action")).build(),
                HttpResponse.BodyHandlers.discarding());
        String session = cookies.getCookieStore().getCookies().stream()
                .filter(c -> "JSESSIONID".equals(c.getName())).map(HttpCookie::getValue).findFirst().orElseThrow();
        Map<String, String> form = new LinkedHashMap<>();
        form.put("username", username);
        form.put("password", password);
        form.put("code", code != null ? code : redis().get(session + "-captchaText"));
        return JSON.parseObject(client.send(HttpRequest.newBuilder(URI.create(WebProgram.BASE + "/login/login.action"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form(form))).build(),
                HttpResponse.BodyHandlers.ofString()).body());
    }

    /** GET with the access_token header (none when token is null). */
    public static HttpResponse<String> get(String path, String token) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(WebProgram.BASE + path)).GET();
        if (token != null) {
            b.header("access_token", token);
        }
        return HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** POST of a form with the access_token header. */
    public static HttpResponse<String> postForm(String path, String token, Map<String, String> form) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(WebProgram.BASE + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form(form)));
        if (token != null) {
            b.header("access_token", token);
        }
        return HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** The Redis database the web program under test uses. */
    public static synchronized RedisCommands<String, String> redis() {
        if (redis == null) {
            StatefulRedisConnection<String, String> c = RedisClient
                    .create("redis://127.0.0.1:6379/" + Integer.getInteger("zbph.test.redis", 1)).connect();
            redis = c.sync();
        }
        return redis;
    }

    private static String form(Map<String, String> form) {
        return form.entrySet().stream()
                .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "="
                        + URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
    }
}
