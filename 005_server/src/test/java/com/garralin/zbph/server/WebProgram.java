package com.garralin.zbph.server;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Starts the web program once per test run, from its main class, on the real PostgreSQL and Redis.
 * The tests get a database of their own, made anew at the start (system properties zbph.test.db,
 * zbph.test.port and zbph.test.redis choose it, the port and the Redis database).
 */
public final class WebProgram {

    public static final int PORT = Integer.getInteger("zbph.test.port", 18080);
    public static final String DB = System.getProperty("zbph.test.db", "zbph_test");
    public static final String BASE = "http://127.0.0.1:" + PORT;
    private static final String PG = "jdbc:postgresql://127.0.0.1:5432/";
    private static boolean started;

    private WebProgram() {
    }

    public static synchronized void start() throws Exception {
        if (!started) {
            try (Connection c = DriverManager.getConnection(PG + "postgres", "postgres", "postgres");
                 Statement s = c.createStatement()) {
                s.execute("drop database if exists " + DB + " with (force)");
                s.execute("create database " + DB);
            }
            ZbphServerApplication.main(new String[]{"--server.port=" + PORT,
                    "--spring.datasource.url=" + PG + DB,
                    "--spring.redis.database=" + Integer.getInteger("zbph.test.redis", 1)});
            started = true;
        }
    }

    public static HttpResponse<String> get(String path) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(BASE + path)).GET().build(),
                HttpResponse.BodyHandlers.ofString());
    }

    public static Connection db() throws Exception {
        return DriverManager.getConnection(PG + DB, "postgres", "postgres");
    }
}
