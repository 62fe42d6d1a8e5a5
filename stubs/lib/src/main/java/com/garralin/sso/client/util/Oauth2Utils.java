/*
 * Stand-in for com.garralin.sso.client.util.Oauth2Utils (outside SSO client library, not served by any registry).
 * Asks the SSO server (stubs/servers/uis/sso_server.py locally) about an access token, or trades a refresh
 * token for a new one:
 *   GET {server}/oauth2/query?accessToken=...                     -> Result<RpcAccessToken> as JSON
 *   GET {server}/oauth2/refresh?appId=...&refreshToken=...        -> Result<RpcAccessToken> as JSON
 */
package com.garralin.sso.client.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcAccessToken;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public final class Oauth2Utils {

    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    private Oauth2Utils() {
    }

    public static Result<RpcAccessToken> queryAccessToken(String serverUrl, String accessToken) {
        return get(serverUrl + "/oauth2/query?accessToken=" + enc(accessToken));
    }

    public static Result<RpcAccessToken> refreshToken(String serverUrl, String appId, String refreshToken) {
        return get(serverUrl + "/oauth2/refresh?appId=" + enc(appId) + "&refreshToken=" + enc(refreshToken));
    }

    private static String enc(String s) {
        return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static Result<RpcAccessToken> get(String url) {
        try {
            HttpResponse<String> response = CLIENT.send(
                    HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30)).GET().build(),
                    HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            if (response.statusCode() != 200) {
                return Result.error("SSO服务返回HTTP " + response.statusCode());
            }
            return JSON.parseObject(response.body(), new TypeReference<Result<RpcAccessToken>>() {
            });
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return Result.error(e.getMessage());
        } catch (Exception e) {
            return Result.error("SSO服务访问失败：" + e.getMessage());
        }
    }
}
