package com.garralin.zbph.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.ResultSet;

/** Ministry sync tests: the sync API stand-in (started here when it is not already up) and calls of /zbph/zbsync. */
final class ZbsyncTestSupport {

    private ZbsyncTestSupport() {
    }

    static void standIn() throws Exception {
        WebProgram.standIn(18040, "zbsync/zbsync.py");
    }

    /** GET /zbph/zbsync/{pathAndQuery} as the signed-in test user; the JSON answer. */
    static JSONObject call(String pathAndQuery) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(WebProgram.BASE + "/zbph/zbsync/" + pathAndQuery))
                .header("access_token", SysTestSupport.token()).GET().build();
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        return response.body().isEmpty() ? new JSONObject() : JSON.parseObject(response.body());
    }

    static long count(String sql) throws Exception {
        try (Connection c = WebProgram.db(); ResultSet rs = c.createStatement().executeQuery(sql)) {
            rs.next();
            return rs.getLong(1);
        }
    }
}
