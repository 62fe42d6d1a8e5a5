package com.garralin.zbph.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Helpers for the workflow, task and verification tests: JSON posts with the access token and single
 * values read from the test database.
 */
public final class WorkflowTestSupport {

    private WorkflowTestSupport() {
    }

    /** POST of a JSON body with the access_token header; the answer parsed as JSON. */
    public static JSONObject postJson(String path, String token, Object body) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(WebProgram.BASE + path))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(JSON.toJSONString(body)));
        if (token != null) {
            b.header("access_token", token);
        }
        return JSON.parseObject(HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofString()).body());
    }

    /** GET with the access_token header; the answer parsed as JSON. */
    public static JSONObject getJson(String path, String token) throws Exception {
        return JSON.parseObject(SysTestSupport.get(path, token).body());
    }

    /** The first column of the first row of a query with parameters, or null when there is no row. */
    public static String value(String sql, Object... params) throws Exception {
        try (Connection c = WebProgram.db(); PreparedStatement s = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                s.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = s.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
