package com.garralin.zbph.server;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Starts the web program once per test run, from its main class, on the real PostgreSQL and Redis.
 */
public final class WebProgram {

    public static final String BASE = "http://127.0.0.1:18080";
    private static boolean started;

    private WebProgram() {
    }

    public static synchronized void start() {
        if (!started) {
            ZbphServerApplication.main(new String[]{"--server.port=18080"});
            started = true;
        }
    }

    public static HttpResponse<String> get(String path) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(BASE + path)).GET().build(),
                HttpResponse.BodyHandlers.ofString());
    }

    public static Connection db() throws Exception {
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/zbph", "postgres", "postgres");
    }
}
