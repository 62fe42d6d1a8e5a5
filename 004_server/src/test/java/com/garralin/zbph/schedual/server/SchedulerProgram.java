package com.garralin.zbph.schedual.server;

import io.lettuce.core.RedisClient;
import io.lettuce.core.RedisURI;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts, once per test JVM, the web program (the executable jar of 005_server, in a process of its own, on a
 * fresh database that it migrates at its start) and then the scheduler program from its main class on the same
 * database and Redis database (system properties zbph.test.port, zbph.test.schedual.port, zbph.test.db,
 * zbph.test.redis). The scheduler's jobs are set to fire soon: the polling jobs every few seconds, the ministry
 * crons once a minute at {@link #MINISTRY_SECOND}. Stand-in hosts of stubs/servers that do not answer are started.
 */
public final class SchedulerProgram {

    public static final int WEB_PORT = Integer.getInteger("zbph.test.port", 18080);
    public static final int PORT = Integer.getInteger("zbph.test.schedual.port", 18081);
    public static final String DB = System.getProperty("zbph.test.db", "zbph_test");
    public static final int REDIS = Integer.getInteger("zbph.test.redis", 1);
    public static final String WEB = "http://127.0.0.1:" + WEB_PORT;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    public static final File DATA = new File("target/data").getAbsoluteFile();
    public static int MINISTRY_SECOND;
    private static final String PG = "jdbc:postgresql://127.0.0.1:5432/";
    private static boolean started;

    private SchedulerProgram() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        for (String standIn : List.of("fxfw/fxfw.py:18020", "gty/gty.py:18030", "zbsync/zbsync.py:18040")) {
            String[] sp = standIn.split(":");
            standIn(Integer.parseInt(sp[1]), sp[0]);
        }
        try (Connection c = DriverManager.getConnection(PG + "postgres", "postgres", "postgres");
             Statement s = c.createStatement()) {
            s.execute("drop database if exists " + DB + " with (force)");
            s.execute("create database " + DB);
        }
        RedisClient redis = RedisClient.create(RedisURI.create("127.0.0.1", 6379));
        try (var conn = redis.connect()) {
            conn.sync().select(REDIS);
            conn.sync().flushdb();
        } finally {
            redis.shutdown();
        }
        List<String> common = Arrays.asList("--spring.datasource.url=" + PG + DB, "--spring.redis.database=" + REDIS,
                "--project.uploadDir=" + DATA + "/upload/", "--project.gty.dir=" + DATA + "/gty");
        File jar = new File("../005_server/target").listFiles((d, n) -> n.matches("zbph-server-.*\\.jar"))[0];
        List<String> web = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-jar",
                jar.getAbsolutePath(), "--server.port=" + WEB_PORT));
        web.addAll(common);
        DATA.mkdirs();
        Process process = new ProcessBuilder(web).redirectErrorStream(true)
                .redirectOutput(new File(DATA, "web-program.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long deadline = System.currentTimeMillis() + 300_000;
        while (true) {
            try {
                get(WEB + "/");
                break;
            } catch (java.io.IOException e) {
                if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("the web program did not start, see " + DATA + "/web-program.log");
                }
                Thread.sleep(1000);
            }
        }
        MINISTRY_SECOND = LocalTime.now().plusSeconds(45).getSecond();
        String ministry = MINISTRY_SECOND + " * * * * ?";
        List<String> args = new ArrayList<>(List.of("--server.port=" + PORT,
                "--scheduler.outcheckgty.initialDelay=2000", "--scheduler.outcheckgty.fixedDelay=3000",
                "--verifyTask.cron=0/3 * * * * ?", "--ministerial.scheduler.enabled=true"));
        for (String job : List.of("getZbsx", "syncJczbk", "addZbkQdl", "hxZbgx", "getAllzb", "getAllzbczmx")) {
            args.add("--ministerial." + job + ".cron=" + ministry);
        }
        args.addAll(common);
        SchedulerApplication.main(args.toArray(new String[0]));
        started = true;
    }

    /** Starts a stand-in host of stubs/servers when its port does not answer. */
    static void standIn(int port, String script) throws Exception {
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
        try (java.net.Socket ignored = new java.net.Socket("127.0.0.1", port)) {
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    public static HttpResponse<String> get(String url) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).GET().build(),
                HttpResponse.BodyHandlers.ofString());
    }

    public static Connection db() throws Exception {
        return DriverManager.getConnection(PG + DB, "postgres", "postgres");
    }
}
