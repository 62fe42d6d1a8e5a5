/*
 * Integration tests that start the scheduler program once, then drive it through outside services
 * on fixed local ports, the web program over HTTP, and rows seeded directly by JDBC. The scheduled
 * jobs work asynchronously, so each test polls the shared database with waitFor until a row
 * changes and then asserts its final state. Most queries build one text column by concatenation,
 * so a NULL part makes the whole value null, which the waits use as "not done yet". Random ids
 * keep one run's rows apart from those left in the shared database.
 */
package com.garralin.zbph.schedual.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The scheduler program's jobs, run beside the web program on one database (see SchedulerProgram). */
class SchedulerJobsTest {

    /**
     * Base URLs used by the helpers below: GTY for field checks and imports, FXFW for rule tasks,
     * ZBSYNC for ministry operations.
     */
    static final String GTY = "http://127.0.0.1:18030";
    static final String FXFW = "http://127.0.0.1:18020";
    static final String ZBSYNC = "http://127.0.0.1:18040";

    /**
     * Runs once before all tests; every test relies on the programs it starts and on their
     * database.
     */
    @BeforeAll
    static void start() throws Exception {
        SchedulerProgram.start();
    }

    @Test
    void verificationTasksArePolledAtTheAnalysisService() throws Exception {
        // A closed, simple ring of four corners. The bowtie swaps two corners, so its edges cross
        // and the ring intersects itself; the test expects only that shape to fail the rule check.
        String square = "POLYGON((118.78 32.05,118.79 32.05,118.79 32.06,118.78 32.06,118.78 32.05))";
        String bowtie = "POLYGON((118.78 32.05,118.79 32.06,118.79 32.05,118.78 32.06,118.78 32.05))";
        // noHandler uses the valid square, so only its unknown handler class can keep it from
        // being decided.
        String passing = ruleTask(square), failing = ruleTask(bowtie), noHandler = ruleTask(square);
        String handler = "com.garralin.zbph.biz.service.base.impl.VerifyTaskManageServiceImpl";
        try (Connection c = SchedulerProgram.db()) {
            for (String task : List.of(noHandler, passing, failing)) {
                // Each row starts with status 0 and names in f_customclass the handler class the
                // job uses for it.
                c.createStatement().execute("insert into tb_zbph_verify_task (f_id, f_pid, f_type, f_taskid, f_customclass, f_status)"
                        + " values ('" + task + "', 'h9', 'LX', '" + task + "', '" + (task.equals(noHandler) ? "no.such.Handler" : handler)
                        + "', 0)");
            }
        }
        // While f_rulestatus is NULL the first concatenation is NULL, so coalesce falls back to
        // the status alone: "0" for an untouched task, "200,1" once a result is stored.
        String state = "select coalesce(f_status||','||f_rulestatus, f_status||'') from tb_zbph_verify_task where f_id='%s'";
        // Only the failing task is awaited; the next three assertions read the other tasks' state
        // at that same moment.
        waitFor(() -> !rows(String.format(state, failing)).equals(List.of("0")), 60);
        assertEquals(List.of("200,1"), rows(String.format(state, passing)));
        assertEquals(List.of("200,2"), rows(String.format(state, failing)));
        // a task whose handler cannot be found stays open, to be tried again
        assertEquals(List.of("0"), rows(String.format(state, noHandler)));
    }

    @Test
    void aFailedFieldCheckImportKeepsItsErrorAsRemark() throws Exception {
        // The package bytes are not a zip archive, so the import is expected to fail with the
        // error text checked below.
        String importId = gtyImport("not a zip".getBytes(StandardCharsets.UTF_8));
        String id = UUID.randomUUID().toString();
        try (Connection c = SchedulerProgram.db()) {
            c.createStatement().execute("insert into tb_zbph_out_check_gty (f_id, f_bsm, f_project_id, f_xmjd, f_state,"
                    + " f_dk_id, f_source, f_import_id) values ('" + id + "', 'b-" + id + "', 'p-" + id + "', 'YS', 1, 'd-"
                    + id + "', 'gty', '" + importId + "')");
        }
        String remark = "select f_state||','||f_remark from tb_zbph_out_check_gty where f_id='" + id + "'";
        // While f_remark is NULL the concatenation is NULL, so the list holds null until the job
        // writes a remark.
        waitFor(() -> !rows(remark).contains(null), 60);
        assertEquals(List.of("1,数据包不是有效的压缩文件"), rows(remark));
    }

    @Test
    void syncTbStoresOnePlotsFieldResults() throws Exception {
        // Random bsm and dkid keep this run's file rows apart from rows of earlier runs.
        String bsm = "H9-" + UUID.randomUUID();
        String dkid = UUID.randomUUID().toString();
        // Registers one photo for the plot at GTY before the sync is requested.
        fieldCheck(bsm, "p1.jpg", "照片内容");
        JSONObject ok = JSON.parseObject(SchedulerProgram.get(SchedulerProgram.BASE + "/gty/syncTb?bsm=" + bsm
                + "&dkid=" + dkid + "&xmjd=YS").body());
        assertEquals("SUCCESS", ok.getString("status"), ok.toJSONString());
        List<String> row = rows("select f_relation_type||','||f_media_type||','||f_create_path from tb_zbph_base_file"
                + " where f_relation_id='" + dkid + "'");
        assertEquals(List.of("CCJZ,ZP,/fruit/" + dkid + "/p1.jpg"), row);
        // The stored f_create_path is relative to the upload folder under SchedulerProgram.DATA,
        // and the file holds the decoded photo content.
        assertEquals("照片内容", Files.readString(new File(SchedulerProgram.DATA, "upload/fruit/" + dkid + "/p1.jpg").toPath()));
        // a plot the GTY gateway does not know fails; a missing parameter is refused before the service
        assertEquals("FAILURE", JSON.parseObject(SchedulerProgram.get(SchedulerProgram.BASE
                + "/gty/syncTb?bsm=nosuch&dkid=x&xmjd=LX").body()).getString("status"));
        // Omitting xmjd must give HTTP 400.
        assertEquals(400, SchedulerProgram.get(SchedulerProgram.BASE + "/gty/syncTb?bsm=" + bsm + "&dkid=" + dkid).statusCode());
    }

    @Test
    void ministryCronsRunAgainstTheMinistry() throws Exception {
        // Counts request log rows for the three ministry interfaces the crons call; at least three
        // must exist before the results are checked.
        String logged = "select count(*) from tb_zbph_sync_bjjkqqjl where f_interface_name in ('指标上限获取',"
                + " '获取基础指标库数据(含各类指标)', '获取部级操作指标操作明细')";
        // an operation the ministry made on a region's indicators, served by getAllzbczmx until confirmed
        String op = UUID.randomUUID().toString();
        JSONObject body = new JSONObject(Map.of("id", op, "lsh", "BJ-" + op, "czlx", "2201", "cbzbxzqdm", "320115",
                "czxzqdm", "320000", "zblx", "02", "zbgm", 1.25, "zy", "部级冻结", "czrq", "2026-01-05 10:00:00"));
        HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(ZBSYNC + "/test/operation"))
                .POST(HttpRequest.BodyPublishers.ofString(body.toJSONString())).build(), HttpResponse.BodyHandlers.ofString());
        // The test stops at once if the operation was not accepted.
        assertTrue(r.body().contains("10000"), r.body());
        String stored = "select count(*) from tb_zbph_sync_zbczmx";
        String ceiling = "select f_zbbbrksx from tb_zbph_sync_zbsx where f_xzqdm='320000'";
        // the request log is written before the answer is stored, so wait for the ceiling itself too
        waitFor(() -> count(logged) >= 3 && count(stored) > 0 && !rows(ceiling).isEmpty(), 150);
        // The stored ceiling is compared as exact text for region 320000.
        assertEquals(List.of("1200.5"), rows(ceiling));
        assertTrue(count("select count(*) from tb_zbph_zbk_base") > 0);
        assertTrue(count(stored) > 0);
    }

    @Test
    void aProjectsDataVerificationIsPolledAndDecidedAndItsFieldCheckPassesItOn() throws Exception {
        String token = webToken("xuanwu", "xuanwu123");
        String square = "POLYGON((118.80 31.90,118.81 31.90,118.81 31.91,118.80 31.91,118.80 31.90))";
        String bowtie = "POLYGON((118.80 31.90,118.81 31.91,118.81 31.90,118.80 31.91,118.80 31.90))";
        // Joins the project's LX verification task to the project, giving status, rule result and
        // process state in one value.
        String state = "select t.f_status||','||t.f_rulestatus||','||x.f_processstate from tb_zbph_verify_task t"
                + " join tb_zbph_bcgdlx_xmxx x on x.f_id=t.f_pid where t.f_type='LX' and t.f_pid='%s'";
        List<String> ids = new ArrayList<>();
        for (String shape : List.of(square, bowtie)) {
            // Both projects share the same square project range and differ only in the plot shape;
            // ids.size() gives each its own name and number.
            String project = "{\"xmxx\":{\"f_xmmc\":\"查验立项" + ids.size() + "\",\"f_xmbh\":\"CY-" + ids.size() + "\","
                    + "\"f_pfwh\":\"宁国土〔2025〕9号\",\"f_pfrq\":\"2025-03-01\",\"f_type\":\"1\",\"f_jhxzgdmj\":1.5},"
                    + "\"xmfwList\":[{\"shape\":\"" + square + "\"}],\"xzgdfwList\":[{\"dkbh\":\"1\",\"dkmc\":\"一号地块\","
                    + "\"dkmj\":1.2,\"dlbm\":\"水田\",\"xzgdmj\":1.0,\"shape\":\"" + shape + "\"}]}";
            // The saved project's id comes back in the message field.
            String xmid = JSON.parseObject(web("/zbph/xfsbcgdlx/saveOrUpdate.do", token, "application/json", project)).getString("message");
            // the county submits the project (p0 -> p01 数据查验中), whose listener records the data verification
            assertTrue(web("/zbph/xfsbcgdlx/pass.do", token, "application/x-www-form-urlencoded", "comment=数据查验&ids=" + xmid)
                    .contains("SUCCESS"));
            ids.add(xmid);
        }
        for (String xmid : ids) {
            // A row is null while the task has no rule result, and still ends with ",p01" while
            // the project waits. xmid is the loop variable, so each lambda captures its own id.
            waitFor(() -> rows(String.format(state, xmid)).stream().noneMatch(r -> r == null || r.endsWith(",p01")), 60);
        }
        // The valid plot moves the project to p03, and the self-intersecting one sends it to p02.
        assertEquals(List.of("200,1,p03"), rows(String.format(state, ids.get(0))));
        assertEquals(List.of("200,2,p02"), rows(String.format(state, ids.get(1))));
        // from p03 the county sends the verified project to the field check (p05); its results pass it on (p2)
        String wy = java.net.URLEncoder.encode("{\"type\":\"wy\",\"isReuse\":false}", StandardCharsets.UTF_8);
        assertTrue(web("/zbph/xfsbcgdlx/pass.do", token, "application/x-www-form-urlencoded", "comment=外业核查&tag=" + wy
                + "&ids=" + ids.get(0)).contains("SUCCESS"));
        // coalesce shows 0 while f_iswy is still NULL.
        String project = "select f_processstate||','||coalesce(f_iswy,0) from tb_zbph_bcgdlx_xmxx where f_id='" + ids.get(0) + "'";
        assertEquals(List.of("p05,0"), rows(project));
        // get(0) fails the test if the second pass.do has not yet created a field-check row for
        // the project.
        fieldCheck(rows("select f_bsm from tb_zbph_out_check_gty where f_project_id='" + ids.get(0) + "'").get(0), "lx.jpg", "照片");
        waitFor(() -> rows(project).get(0).startsWith("p2"), 60);
        assertEquals(List.of("p2,1"), rows(project));
    }

    // ---- helpers

    /** Signs in to the web program with the captcha its session keeps in Redis. */
    static String webToken(String user, String password) throws Exception {
        // The cookie manager keeps the JSESSIONID from the captcha request, so the login below is
        // sent in the same session.
        java.net.CookieManager cookies = new java.net.CookieManager();
        HttpClient http = HttpClient.newBuilder().cookieHandler(cookies).build();
        http.send(HttpRequest.newBuilder(URI.create(SchedulerProgram.WEB + "/login/captcha.action")).build(),
                HttpResponse.BodyHandlers.discarding());
        String session = cookies.getCookieStore().getCookies().stream().filter(c -> "JSESSIONID".equals(c.getName()))
                .findFirst().orElseThrow().getValue();
        // Reads the captcha text stored under the session id plus "-captchaText" in Redis database
        // number SchedulerProgram.REDIS. The client is shut down in finally, even if the read
        // fails.
        io.lettuce.core.RedisClient redis = io.lettuce.core.RedisClient.create("redis://127.0.0.1:6379/" + SchedulerProgram.REDIS);
        String code;
        try (var conn = redis.connect()) {
            code = conn.sync().get(session + "-captchaText");
        } finally {
            redis.shutdown();
        }
        // Posts the credentials with the captcha code and returns the token field of the JSON
        // reply.
        return JSON.parseObject(http.send(HttpRequest.newBuilder(URI.create(SchedulerProgram.WEB + "/login/login.action"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("username=" + user + "&password=" + password + "&code=" + code)).build(),
                HttpResponse.BodyHandlers.ofString()).body()).getString("token");
    }

    /**
     * Uses a fresh client without cookies, so authentication rests only on the access_token
     * header; UTF-8 is appended to the given content type.
     */
    static String web(String path, String token, String type, String body) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(SchedulerProgram.WEB + path))
                .header("Content-Type", type + ";charset=UTF-8").header("access_token", token)
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    static void fieldCheck(String bsm, String name, String content) throws Exception {
        // The media content is the Base64 of the UTF-8 text, so that text is what syncTb later
        // writes to disk.
        JSONObject media = new JSONObject(Map.of("name", name, "type", 1, "typetype", 1, "azimuth", 90, "lat", 32.05,
                "lon", 118.78, "username", "核查员", "time", System.currentTimeMillis(),
                "content", Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8))));
        JSONObject body = new JSONObject(Map.of("bsm", bsm, "medias", List.of(media)));
        HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(GTY + "/test/fieldcheck"))
                .POST(HttpRequest.BodyPublishers.ofString(body.toJSONString())).build(), HttpResponse.BodyHandlers.ofString());
        // Matches the reply text exactly, including the space after the colon.
        assertTrue(r.body().contains("\"status\": true"), r.body());
    }

    /** Posts a rule task with one block to the analysis stand-in and returns its task id. */
    static String ruleTask(String wkt) throws Exception {
        // One block with dk_id "1" and wkid 4490; the reply's UniqueTaskID is the id the
        // verify-task rows use.
        JSONObject block = new JSONObject(Map.of("dk_id", "1", "wkt", wkt, "wkid", 4490, "attributes", Map.of()));
        JSONObject body = new JSONObject(Map.of("Blocks", List.of(block)));
        return JSON.parseObject(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(FXFW + "/rest/dtsp/GDZBPH_LX/rule"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body.toJSONString())).build(),
                HttpResponse.BodyHandlers.ofString()).body()).getString("UniqueTaskID");
    }

    /** Uploads a package to the GTY stand-in's storage and imports it, as the push side does; returns the import id. */
    static String gtyImport(byte[] pkg) throws Exception {
        HttpClient http = HttpClient.newHttpClient();
        // The import takes four steps in order: a token by key, a temporary read and write URL
        // pair, a PUT of the bytes to the write URL, then the import request carrying the read URL
        // and the MD5 hex of the same bytes.
        String token = JSON.parseObject(http.send(HttpRequest.newBuilder(URI.create(GTY + "/mdc/v2/auth/tokenByKey"))
                .header("appKey", "zbph-ak").header("appSecret", "zbph-sk").POST(HttpRequest.BodyPublishers.noBody()).build(),
                HttpResponse.BodyHandlers.ofString()).body()).getJSONObject("data").getString("accessToken");
        JSONObject urls = JSON.parseObject(http.send(HttpRequest.newBuilder(URI.create(GTY + "/mdc/v2/storage/tempurl"))
                .header("sysToken", token).POST(HttpRequest.BodyPublishers.noBody()).build(),
                HttpResponse.BodyHandlers.ofString()).body()).getJSONObject("data");
        http.send(HttpRequest.newBuilder(URI.create(urls.getString("writeUrl"))).PUT(HttpRequest.BodyPublishers.ofByteArray(pkg))
                .build(), HttpResponse.BodyHandlers.discarding());
        JSONObject body = new JSONObject(Map.of("bizId", "zbph-ys", "filePath", urls.getString("readUrl"), "fileName", "h9.gty",
                "hash", org.springframework.util.DigestUtils.md5DigestAsHex(pkg), "updateType", 0));
        return JSON.parseObject(http.send(HttpRequest.newBuilder(URI.create(GTY + "/mdc/v2/taskData/gty")).header("sysToken", token)
                .POST(HttpRequest.BodyPublishers.ofString(body.toJSONString())).build(),
                HttpResponse.BodyHandlers.ofString()).body()).getString("data");
    }

    /**
     * Returns the first column of every row as text, with SQL NULL as null. Each call opens and
     * closes its own connection.
     */
    static List<String> rows(String sql) throws Exception {
        List<String> out = new ArrayList<>();
        try (Connection c = SchedulerProgram.db(); ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                out.add(rs.getString(1));
            }
        }
        return out;
    }

    static long count(String sql) throws Exception {
        // Expects exactly one row; a NULL count would make parseLong throw.
        return Long.parseLong(rows(sql).get(0));
    }

    /**
     * Lets the polling lambdas call rows and count, which throw checked exceptions.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    /**
     * The check runs before the first sleep, so a condition already true returns at once. Past the
     * deadline the assertion fails the test; an exception from the check fails it straight away.
     * seconds * 1000L is computed as a long.
     */
    static void waitFor(Check check, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!check.ok()) {
            assertTrue(System.currentTimeMillis() < end, "not done within " + seconds + " s");
            Thread.sleep(1000);
        }
    }
}
