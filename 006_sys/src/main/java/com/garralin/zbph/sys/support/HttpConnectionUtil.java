/*
 * Sends HTTP requests through one shared java.net.http client with a 10-second connect timeout,
 * redirect following and a 60-second request timeout. AccessUrl, the form post and the JSON post
 * build a request and pass it to send, which returns the UTF-8 body whatever the status code.
 * downLoadFromUrl streams the body to a file instead and fails on status 400 or above. I/O errors
 * are wrapped as UncheckedIOException, and interruption sets the thread's flag again before
 * throwing IllegalStateException.
 */
package com.garralin.zbph.sys.support;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

/**
 * HTTP 调用：表单、JSON 提交与文件下载，返回响应正文
 */
public class HttpConnectionUtil {

    /**
     * One client is shared by all calls, so its connection settings and redirect policy apply
     * everywhere.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();
    private static final Duration TIMEOUT = Duration.ofSeconds(60);
    private static final String FORM = "application/x-www-form-urlencoded;charset=UTF-8";
    private static final String JSON = "application/json;charset=UTF-8";

    /**
     * 访问地址：postStr 不为 null 时以表单正文 POST，否则 GET
     */
    public static String AccessUrl(String url, String postStr) {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url)).timeout(TIMEOUT);
        // A null postStr means GET; an empty string still sends a POST with an empty body.
        if (postStr != null) {
            builder.header("Content-Type", FORM).POST(HttpRequest.BodyPublishers.ofString(postStr));
        } else {
            builder.GET();
        }
        return send(builder.build());
    }

    /**
     * 表单 POST，headerParams 可为 null
     */
    public static String doPostOKHttp(String url, Map<?, ?> formParams, Map<?, ?> headerParams) {
        // Builds an x-www-form-urlencoded body. For example, {a: "x y", b: null} becomes
        // "a=x+y&b=", because URLEncoder turns spaces into '+' and encode maps null to an empty
        // value. Pair order follows the map's iteration order.
        StringBuilder body = new StringBuilder();
        if (formParams != null) {
            for (Map.Entry<?, ?> e : formParams.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
        }
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url)).timeout(TIMEOUT)
                .header("Content-Type", FORM)
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()));
        // Extra headers are added after Content-Type. Builder.header appends rather than replaces,
        // so a Content-Type entry here gives the request a second value.
        addHeaders(builder, headerParams);
        return send(builder.build());
    }

    /**
     * JSON POST，headerParams 可为 null
     */
    public static String doPostOKHttpJson(String url, JSONObject json, Map<?, ?> headerParams) {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url)).timeout(TIMEOUT)
                .header("Content-Type", JSON)
                .POST(HttpRequest.BodyPublishers.ofString(json == null ? "{}" : json.toJSONString()));
        addHeaders(builder, headerParams);
        return send(builder.build());
    }

    public static String postForJSON(String url, JSONObject json) {
        return doPostOKHttpJson(url, json, null);
    }

    /**
     * 下载文件到 savePath/fileName
     */
    public static void downLoadFromUrl(String urlStr, String fileName, String savePath) {
        downLoadFromUrl(urlStr, fileName, savePath, null);
    }

    public static void downLoadFromUrl(String urlStr, String fileName, String savePath, Map<String, String> headers) {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(urlStr)).timeout(TIMEOUT).GET();
        addHeaders(builder, headers);
        Path target = Paths.get(savePath, fileName);
        try {
            // Creates the save directory first, because BodyHandlers.ofFile writes straight to the
            // target path.
            target.getParent().toFile().mkdirs();
            HttpResponse<Path> response = CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofFile(target));
            // An error status deletes the partly written file. The IOException thrown here is
            // caught just below and rethrown as UncheckedIOException.
            if (response.statusCode() >= 400) {
                Files.deleteIfExists(target);
                throw new IOException("下载失败，HTTP " + response.statusCode() + "：" + urlStr);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which send() cleared by throwing, so callers can still
            // see it.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    private static void addHeaders(HttpRequest.Builder builder, Map<?, ?> headers) {
        if (headers != null) {
            for (Map.Entry<?, ?> e : headers.entrySet()) {
                // Entries with a null key or value are skipped rather than sent as the text
                // "null".
                if (e.getKey() != null && e.getValue() != null) {
                    builder.header(e.getKey().toString(), e.getValue().toString());
                }
            }
        }
    }

    private static String encode(Object value) {
        // Null becomes an empty string; other values are UTF-8 form-encoded through toString().
        return value == null ? "" : URLEncoder.encode(value.toString(), StandardCharsets.UTF_8);
    }

    private static String send(HttpRequest request) {
        try {
            // Returns the body even for 4xx and 5xx responses. Unlike downLoadFromUrl, callers
            // must judge failure from the text.
            return CLIENT.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
