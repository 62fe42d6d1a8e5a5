package com.garralin.zbph.server;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Starts the web program once per test run, from its main class, on the real PostgreSQL and Redis.
 * The tests get a database of their own, made anew at the start, and an emptied Redis database (system
 * properties zbph.test.db, zbph.test.port and zbph.test.redis choose them and the port). The stand-in hosts of
 * stubs/servers are started first where their port does not answer.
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
            standIn(18010, "uis/uis_server.py");
            standIn(18020, "fxfw/fxfw.py");
            standIn(18030, "gty/gty.py");
            standIn(18040, "zbsync/zbsync.py");
            try (Connection c = DriverManager.getConnection(PG + "postgres", "postgres", "postgres");
                 Statement s = c.createStatement()) {
                s.execute("drop database if exists " + DB + " with (force)");
                s.execute("create database " + DB);
            }
            SysTestSupport.redis().flushdb();
            ZbphServerApplication.main(new String[]{"--server.port=" + PORT,
                    "--spring.datasource.url=" + PG + DB,
                    "--spring.redis.database=" + Integer.getInteger("zbph.test.redis", 1)});
            started = true;
        }
    }

    static synchronized void standIn(int port, String script) throws Exception {
        if (answers(port)) {
            return;
        }
        ProcessBuilder pb = new ProcessBuilder("/usr/bin/python3", "../stubs/servers/" + script).inheritIO();
        pb.environment().put("FXFW_DB", DB); // the analysis stand-in reads the occupied ranges from the tests' database
        Process p = pb.start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        for (int i = 0; i < 100 && !answers(port); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean answers(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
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
