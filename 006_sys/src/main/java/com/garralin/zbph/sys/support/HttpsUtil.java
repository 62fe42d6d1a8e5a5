/*
 * Sends a byte array as application/octet-stream with the given HTTP method and returns the UTF-8
 * response text. It throws UncheckedIOException on I/O failure or status 400 and above. Both
 * public methods call the same request, and the URL scheme alone selects an HTTP or HTTPS
 * connection.
 */
package com.garralin.zbph.sys.support;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 以给定方法（如 PUT、POST）把字节内容发送到 http/https 地址，返回响应正文
 */
public class HttpsUtil {

    public static String httpsRequestPost(String url, String method, byte[] data) {
        return request(url, method, data);
    }

    public static String httpRequestPost(String url, String method, byte[] data) {
        return request(url, method, data);
    }

    private static String request(String url, String method, byte[] data) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(10000);
            // Reads may wait up to 120 seconds, longer than the 10-second connect timeout.
            conn.setReadTimeout(120000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(data);
            }
            int code = conn.getResponseCode();
            // Status 400 and above reads the error stream, which may be null; a null stream leaves
            // the body empty.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream is = in) {
                    is.transferTo(body);
                }
            }
            String text = body.toString("UTF-8");
            if (code >= 400) {
                // The server's error text goes into the message. The IOException is caught below
                // and rethrown unchecked.
                throw new IOException("请求失败，HTTP " + code + "：" + text);
            }
            return text;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
