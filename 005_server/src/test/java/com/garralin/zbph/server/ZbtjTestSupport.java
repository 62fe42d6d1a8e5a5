/*
 * Gives the ledger and settlement tests a small HTTP and JDBC toolkit. JSON and multipart posts
 * are built against WebProgram.BASE, get an access_token header when a token is given, and have
 * their bodies parsed as fastjson objects. postForm and get reuse SysTestSupport and parse what it
 * returns. number and text run one parameterised query on a connection from WebProgram.db and read
 * the first column of the first row. stock chains two calls in a fixed order: the id read from the
 * save response is what the entry call needs.
 */
package com.garralin.zbph.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.UUID;

/**
 * Helpers for the indicator-operation and settlement tests: JSON and multipart posts with a token, ledger
 * balances read from the database, and ledger stock put in through 解冻入库 (save a record, enter it).
 */
final class ZbtjTestSupport {

    /**
     * Holds static helpers only; the private constructor keeps the class from being instantiated.
     */
    private ZbtjTestSupport() {
    }

    static JSONObject postJson(String path, String token, Object body) throws Exception {
        // The body is the fastjson serialisation of body, so a Map, a JSONObject or a bean can all
        // be passed.
        return send(HttpRequest.newBuilder(URI.create(WebProgram.BASE + path))
                .header("Content-Type", "application/json;charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(JSON.toJSONString(body))), token);
    }

    static JSONObject postForm(String path, String token, Map<String, String> form) throws Exception {
        return JSON.parseObject(SysTestSupport.postForm(path, token, form).body());
    }

    static JSONObject get(String path, String token) throws Exception {
        return JSON.parseObject(SysTestSupport.get(path, token).body());
    }

    /** Multipart post of one file part plus text fields. */
    static JSONObject postFile(String path, String token, String fileName, byte[] file, Map<String, String> fields)
            throws Exception {
        // Takes a random boundary from a UUID with its dashes removed, so it is unlikely to occur
        // inside the file bytes or the field values.
        String boundary = "----zbtj" + UUID.randomUUID().toString().replace("-", "");
        StringBuilder head = new StringBuilder();
        // Each text field becomes its own part ahead of the file part, in the map's iteration
        // order.
        for (Map.Entry<String, String> e : fields.entrySet()) {
            head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                    .append(e.getKey()).append("\"\r\n\r\n").append(e.getValue()).append("\r\n");
        }
        head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
                .append(fileName).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
        byte[] h = head.toString().getBytes(StandardCharsets.UTF_8);
        // This is the closing delimiter: the CRLF ends the file content, and the boundary followed
        // by -- marks the last part.
        byte[] t = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        // The head and tail are encoded separately so the raw file bytes sit between them
        // unchanged. For example, a 10-byte head, a 4-byte file and a 12-byte tail give a 26-byte
        // body with the file at offset 10.
        byte[] all = new byte[h.length + file.length + t.length];
        System.arraycopy(h, 0, all, 0, h.length);
        System.arraycopy(file, 0, all, h.length, file.length);
        System.arraycopy(t, 0, all, h.length + file.length, t.length);
        return send(HttpRequest.newBuilder(URI.create(WebProgram.BASE + path))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofByteArray(all)), token);
    }

    private static JSONObject send(HttpRequest.Builder b, String token) throws Exception {
        // A null token sends the request without access_token, for calls that need no login.
        if (token != null) {
            b.header("access_token", token);
        }
        // Uses a new client for each call; the body is decoded as UTF-8 and parsed whatever the
        // HTTP status is.
        return JSON.parseObject(HttpClient.newHttpClient().send(b.build(),
                HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body());
    }

    static boolean ok(JSONObject r) {
        // Only an explicit FAILURE counts as failure; a missing status or any other value counts
        // as success.
        return !"FAILURE".equals(r.getString("status"));
    }

    /** Remaining (free) 耕地 of a region and indicator type in the ledger. */
    static double balance(String zbxzqdm, String zblx) throws Exception {
        // coalesce turns an empty match into 0 instead of null, so a region with no rows reads as
        // 0.0.
        return number("select coalesce(sum(f_gdmj_sy),0) from v_zbph_zbk_dkmx where f_zbxzqdm = ? and f_zblx = ?",
                zbxzqdm, zblx);
    }

    /**
     * Binds args positionally from parameter 1 and returns the first column of the first row; JDBC
     * getDouble gives 0 for SQL NULL.
     */
    static double number(String sql, Object... args) throws Exception {
        try (Connection c = WebProgram.db(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getDouble(1);
            }
        }
    }

    static String text(String sql, Object... args) throws Exception {
        try (Connection c = WebProgram.db(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                // No row gives null rather than an exception, and a NULL first column also gives
                // null.
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /**
     * Puts 部结转 (type 02) stock of zbgm 耕地 and stgm 水田 into the ledger of a county through 解冻入库:
     * saves a 解冻入库 record and enters all of it; returns the record id.
     */
    static String stock(String token, String xzqdm, double zbgm, double stgm) throws Exception {
        // The record carries the region code as both code and name, with lscn of 0.
        JSONObject xmxx = new JSONObject();
        xmxx.put("f_zbxzqdm", xzqdm);
        xmxx.put("f_zbxzqmc", xzqdm);
        xmxx.put("f_zbgm", zbgm);
        xmxx.put("f_stgm", stgm);
        xmxx.put("f_lscn", 0);
        JSONObject saved = postJson("/zbph/zbjz/jdrk/saveOrUpdate.do", token, Map.of("xmxx", xmxx));
        // The new record's id comes back in the message field.
        String id = saved.getString("message");
        // Enters the full amounts just saved, sent as form strings; String.valueOf(2.0) gives
        // "2.0".
        JSONObject in = postForm("/zbph/zbjz/jdrk/unfreezeInput.do", token, Map.of("id", id,
                "zbgm", String.valueOf(zbgm), "stgm", String.valueOf(stgm), "lscn", "0"));
        // Only the entry call's status is checked here; the whole response goes into the exception
        // to show why it failed.
        if (!ok(in)) {
            throw new IllegalStateException("解冻入库 failed: " + in);
        }
        return id;
    }
}
