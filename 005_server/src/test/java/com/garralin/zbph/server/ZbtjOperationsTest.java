/*
 * Integration tests of indicator operations over HTTP. Each first puts ledger stock in through
 * ZbtjTestSupport.stock, then checks the county balance or the per-plot usage row in
 * tb_zbph_zbk_sytj. That row holds remaining (f_gdmj_sy), locked (f_gdmj_sd) and used (f_gdmj_yy)
 * farmland. Two tokens are fetched once and shared. Trading-system calls go through trade without
 * a token, optionally from another loopback address to test the IP whitelist. Balances are
 * compared with values read just before each operation, since every stock call adds to the shared
 * database.
 */
package com.garralin.zbph.server;

import static com.garralin.zbph.server.ZbtjTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONObject;

import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Indicator operations: freeze, transfer, 核减, 扣减 and trading, on ledger stock that the tests put in
 * through 解冻入库 (type 02, 部结转指标).
 */
class ZbtjOperationsTest {

    /**
     * county is the xuanwu user's token and runs the 320102 operations; city is the default test
     * user's token.
     */
    private static String county;
    private static String city;

    @BeforeAll
    static void start() throws Exception {
        WebProgram.start();
        county = SysTestSupport.token("xuanwu", "xuanwu123");
        city = SysTestSupport.token();
    }

    @Test
    void freezeTakesTheAmountOutAndUnfreezeGivesItBack() throws Exception {
        // Adds 6 ha of farmland and no paddy. The balance is read afterwards, so the checks do not
        // depend on stock left by earlier tests.
        stock(county, "320102", 6, 0);
        double before = balance("320102", "02");
        // A freeze (f_djlx 1, f_state 1) of 2.5 ha type 02 takes the amount out of the balance as
        // soon as it is saved; message carries the new id.
        String id = postJson("/zbph/zbtj/zbdj/saveOrUpdate.do", county, Map.of("mxDetails", List.of(), "xmxx",
                Map.of("f_xmmc", "冻结", "f_zbxzqdm", "320102", "f_zblx", "02", "f_zbgm", 2.5, "f_stgm", 0, "f_lscn", 0,
                        "f_djlx", "1", "f_state", "1"))).getString("message");
        assertEquals(before - 2.5, balance("320102", "02"), 1e-9);
        // A freeze saved with an empty mxDetails reports 0 for xm.
        assertEquals(0d, get("/zbph/zbtj/zbdj/getStaticNum.json?djid=" + id, county).getJSONObject("data")
                .getDoubleValue("xm"));
        assertTrue(ok(get("/zbph/zbtj/zbdj/listMxPage.json?filterParam=Q_xmid_S_EQ=" + id, county)));
        // State 2 with the note 解冻 unfreezes. The balance returns to its earlier value and the
        // record gets an unfreeze serial in f_jdlsh.
        assertTrue(ok(postForm("/zbph/zbtj/zbdj/changeState.do", county, Map.of("id", id, "state", "2", "jdbz", "解冻"))));
        assertEquals(before, balance("320102", "02"), 1e-9);
        assertNotNull(text("select f_jdlsh from tb_zbph_zbtj_zbdj where f_id = ?", id));
        // A freeze cannot be deleted; the refusal comes back with this exact message.
        assertEquals("不支持删除操作!!!!", postForm("/zbph/zbtj/zbdj/delete.do", county, Map.of("xmid", id))
                .getString("message"));
    }

    @Test
    void transferMovesTheAmountAndItsRevertIsRefusedOnceUsed() throws Exception {
        stock(county, "320102", 5, 0);
        double from = balance("320102", "02");
        double to = balance("320115", "02");
        // Moving 2 ha from 320102 to 320115 lowers one balance and raises the other by the same 2.
        String id = transfer(2);
        assertEquals(from - 2, balance("320102", "02"), 1e-9);
        assertEquals(to + 2, balance("320115", "02"), 1e-9);
        // State 2 reverts the transfer and restores both balances.
        assertTrue(ok(postForm("/zbph/zbtj/zbhz/changeState.do", county, Map.of("id", id, "state", "2"))));
        assertEquals(from, balance("320102", "02"), 1e-9);
        assertEquals(to, balance("320115", "02"), 1e-9);

        // A second transfer of 1 ha, whose revert must then be refused.
        String used = transfer(1);
        // the moved indicators are frozen in the receiving county (all of it, its paddy too), so the transfer can no
        // longer be reverted
        double paddy = number("select coalesce(sum(f_stmj_sy),0) from v_zbph_zbk_dkmx where f_zbxzqdm = '320115' and f_zblx = '02'");
        // The city user freezes to + 1 ha in 320115, the whole type 02 balance once the 1 ha has
        // arrived, together with all its remaining paddy. Nothing is left there to hand back.
        assertTrue(ok(postJson("/zbph/zbtj/zbdj/saveOrUpdate.do", city, Map.of("mxDetails", List.of(), "xmxx",
                Map.of("f_zbxzqdm", "320115", "f_zblx", "02", "f_zbgm", to + 1, "f_stgm", paddy, "f_lscn", 0, "f_djlx", "1")))));
        // The refused revert leaves 320102 still 1 ha down.
        assertFalse(ok(postForm("/zbph/zbtj/zbhz/changeState.do", county, Map.of("id", used, "state", "2"))));
        assertEquals(from - 1, balance("320102", "02"), 1e-9);
    }

    private static String transfer(double zbgm) throws Exception {
        JSONObject r = postJson("/zbph/zbtj/zbhz/saveOrUpdate.do", county, Map.of("mxDetails", List.of(), "xmxx",
                Map.of("f_hcxzqdm", "320102", "f_hrxzqdm", "320115", "f_zblx", "02", "f_zbgm", zbgm, "f_stgm", 0,
                        "f_lscn", 0, "f_state", "1")));
        // The whole answer is printed on failure; on success message holds the transfer id.
        assertTrue(ok(r), r.toJSONString());
        return r.getString("message");
    }

    @Test
    void deductionLeavesTheNamedPlotAndRevertGivesItBack() throws Exception {
        stock(county, "320102", 4, 0);
        // The newest 320102 ledger entry is the plot just stocked.
        String plot = text("select f_id from tb_zbph_zbk_rkmx where f_zbxzqdm = '320102' order by f_date desc limit 1");
        try (var c = WebProgram.db(); var s = c.createStatement()) {
            // the 复绿 project's 补充耕地 detail names the plot by its number
            s.execute("update tb_zbph_zbk_rkmx set f_dkbh = 'DK-KJ' where f_id = '" + plot + "'");
            // The inserted detail row ties project KJ-1 to plot DK-KJ with 1.5, the amount the
            // deduction later takes.
            s.execute("insert into tb_zbph_zxxd_fl_zygd_bcgd_detail values ('kj1', 'KJ-1', 'DK-KJ', 1.5)");
        }
        double plotBefore = number("select f_gdmj_sy from tb_zbph_zbk_sytj where f_zbid = ?", plot);
        double before = balance("320102", "02");
        // A batch of one deduction for KJ-1. Its amount comes from that project's details, so 1.5
        // ha leaves the named plot's remaining farmland and the county balance.
        JSONObject r = postJson("/zbph/zbtj/zbkj/batchSaveOrUpdate.do", county, List.of(Map.of("xmxx",
                Map.of("f_xmbh", "KJ-1", "f_xmmc", "扣减项目", "f_kjxzqdm", "320102"))));
        assertEquals("扣减成功", r.getString("message"), r.toJSONString());
        assertEquals(plotBefore - 1.5, number("select f_gdmj_sy from tb_zbph_zbk_sytj where f_zbid = ?", plot), 1e-9);
        assertEquals(before - 1.5, balance("320102", "02"), 1e-9);
        // The stored deduction is found by its project number.
        String id = text("select f_id from tb_zbph_zbtj_zbkj where f_xmbh = 'KJ-1'");
        assertEquals("KJ-1", get("/zbph/zbtj/zbkj/detail.json?xmid=" + id, county).getJSONObject("data")
                .getJSONObject("xmxx").getString("f_xmbh"));
        // the revert enters the deducted amount back into the county's ledger
        assertTrue(ok(postJson("/zbph/zbtj/zbkj/revert.do", county, List.of(Map.of("xmxx",
                Map.of("f_id", id, "f_xmbh", "KJ-1", "f_xmmc", "扣减项目"))))));
        assertEquals(before, balance("320102", "02"), 1e-9);
        // After the revert the deduction stays on record with f_kjstate '1'.
        assertEquals("1", text("select f_kjstate from tb_zbph_zbtj_zbkj where f_id = ?", id));
    }

    @Test
    void reductionLocksOnSaveTurnsIntoOutputAtTheLastStepAndDeleteReleases() throws Exception {
        stock(county, "320102", 5, 0);
        // Same lookup as the deduction test: the newest 320102 entry is the freshly stocked plot.
        String plot = text("select f_id from tb_zbph_zbk_rkmx where f_zbxzqdm = '320102' order by f_date desc limit 1");
        // Saving a 2 ha reduction locks 2 ha on the plot in f_gdmj_sd without using it yet.
        String id = reduction(plot, 2);
        assertEquals(2, number("select f_gdmj_sd from tb_zbph_zbk_sytj where f_zbid = ?", plot), 1e-9);
        // Three passes in order: the county submits (报审), jiangning approves, then the city user
        // approves with an opinion file as the last step.
        assertTrue(ok(postForm("/zbph/zbtj/zbhj/pass.do", county, Map.of("ids", id, "comment", "报审"))));
        String xjsh = SysTestSupport.token("jiangning", "jiangning123");
        assertTrue(ok(postForm("/zbph/zbtj/zbhj/pass.do", xjsh, Map.of("ids", id, "comment", "同意"))));
        JSONObject last = postForm("/zbph/zbtj/zbhj/pass.do", city, Map.of("ids", id, "comment", "同意",
                "checkFileName", "审核意见.pdf", "checkFilePath", "/upload/审核意见.pdf"));
        assertTrue(ok(last), last.toJSONString());
        // At the last step the lock becomes use: locked goes from 2 to 0, used holds 2, and
        // remaining ends at 3 of the 5 ha stocked.
        assertEquals(0, number("select f_gdmj_sd from tb_zbph_zbk_sytj where f_zbid = ?", plot), 1e-9);
        assertEquals(2, number("select f_gdmj_yy from tb_zbph_zbk_sytj where f_zbid = ?", plot), 1e-9);
        assertEquals(3, number("select f_gdmj_sy from tb_zbph_zbk_sytj where f_zbid = ?", plot), 1e-9);

        // A second reduction locks 1 ha; deleting it before any pass releases the lock and leaves
        // remaining at 3.
        String dropped = reduction(plot, 1);
        assertEquals(1, number("select f_gdmj_sd from tb_zbph_zbk_sytj where f_zbid = ?", plot), 1e-9);
        assertTrue(ok(postForm("/zbph/zbtj/zbhj/delete.do", county, Map.of("xmid", dropped))));
        assertEquals(0, number("select f_gdmj_sd from tb_zbph_zbk_sytj where f_zbid = ?", plot), 1e-9);
        assertEquals(3, number("select f_gdmj_sy from tb_zbph_zbk_sytj where f_zbid = ?", plot), 1e-9);

        // createYzfx takes a list of plots as WKT with wkid 4490 and their land-class attributes;
        // only an accepted answer is checked.
        JSONObject yzfx = postJson("/zbph/zbtj/zbhj/createYzfx.action", county, List.of(Map.of("dk_id", "1",
                "wkt", "POLYGON((118.80 32.05,118.81 32.05,118.81 32.06,118.80 32.06,118.80 32.05))", "wkid", "4490",
                "attributes", Map.of("dlbm", "0101", "dlmc", "水田"))));
        assertTrue(ok(yzfx), yzfx.toJSONString());
    }

    /** Saves a 核减 record drawing zbgm from the plot (locked until approved); returns its id. */
    private static String reduction(String plot, double zbgm) throws Exception {
        // hjmx names the plot and the amount drawn from it. The project number is HJ- plus zbgm,
        // e.g. HJ-2.0 for the first call, so the two reductions differ.
        JSONObject r = postJson("/zbph/zbtj/zbhj/saveOrUpdate.do", county, Map.of(
                "xmxx", Map.of("f_xmbh", "HJ-" + zbgm, "f_zbxzqdm", "320102", "f_processgroup", "ZBHJ", "f_hjlx", "02",
                        "f_zbgm", zbgm, "f_stgm", 0, "f_lscn", 0),
                "hjmx", List.of(Map.of("zbid", plot, "hjzbgm", zbgm, "hjstgm", 0, "hjlscn", 0))));
        assertTrue(ok(r), r.toJSONString());
        return r.getString("message");
    }

    @Test
    void tradingLocksConfirmsAndTransfersToTheBuyer() throws Exception {
        stock(county, "320102", 5, 0);
        double from = balance("320102", "02");
        double to = balance("320115", "02");
        // Locking 2 ha for trading takes it out of 320102's balance and answers with a lock serial
        // in data.lockLsh. The unlock below gives it back.
        JSONObject lock = trade("/zbph/zbjy/lockOrUnlock.do", lockRequest("lock"), null);
        assertNotNull(lock.getJSONObject("data").getString("lockLsh"), lock.toJSONString());
        assertEquals(from - 2, balance("320102", "02"), 1e-9);
        assertTrue(ok(trade("/zbph/zbjy/lockOrUnlock.do", lockRequest("unlock"), null)));
        assertEquals(from, balance("320102", "02"), 1e-9);
        // queryXzqzb is called with no token, like the trading-system calls.
        assertTrue(ok(get("/zbph/zbjy/queryXzqzb.json?xzqdm=320102&zblx=02", null)));
        assertEquals("访问被拒绝：IP不在白名单中",
                trade("/zbph/zbjy/lockOrUnlock.do", lockRequest("lock"), "127.0.0.2").getString("message"));

        // Locks the 2 ha again. After the confirmation the seller still stands at from − 2, so the
        // confirmation settles this lock without drawing more.
        trade("/zbph/zbjy/lockOrUnlock.do", lockRequest("lock"), null);
        Map<String, Object> confirm = Map.of("cjqrsbh", "CJ-1", "cjdate", "2026-12-01", "tstime", "2026-12-01 10:00:00",
                "sellerList", List.of(Map.of("xzqdm", "320102", "xzqmc", "玄武区", "gdsl", 2.0, "stgm", 0.0, "lscn", 0.0,
                        "zblx", "02", "cjje", 100.0)),
                "buyerInfo", Map.of("mrfdw", "江宁区自然资源分局", "mrfxzqdm", "320115", "mrfxzqmc", "江宁区"));
        // The trade id comes back in data, and the pushed tstime is kept in tb_zbph_zbjy_yssj.
        JSONObject confirmed = trade("/zbph/zbjy/jytz/receiveConfirm.do", confirm, null);
        String jyid = confirmed.getString("data");
        assertNotNull(jyid, confirmed.toJSONString());
        assertEquals("2026-12-01 10:00:00", text("select to_char(f_tstime, 'YYYY-MM-DD HH24:MI:SS') from tb_zbph_zbjy_yssj where f_jybh = 'CJ-1'"));
        // Posting the same confirmation a second time is refused.
        assertFalse(ok(trade("/zbph/zbjy/jytz/receiveConfirm.do", confirm, null)));
        // the accepted push is marked processed, the refused duplicate stays on record as failed
        assertEquals("1,2", text("select string_agg(f_clstate, ',' order by f_clstate) from tb_zbph_zbjy_yssj where f_jybh = 'CJ-1'"));
        assertEquals(from - 2, balance("320102", "02"), 1e-9);
        // Only the PDF header bytes are sent as the file content, as attachment type 01 of trade
        // CJ-1.
        JSONObject file = postFile("/zbph/zbjy/jytz/receiveFile.do", county, "cjqrs.pdf", "%PDF-1.4".getBytes(),
                Map.of("cjqrsbh", "CJ-1", "fjlx", "01"));
        // the answer names the stored record
        assertNotNull(text("select f_id from tb_zbph_base_xmfj where f_file_id = ?", file.getJSONObject("data").getString("fileId")),
                file.toJSONString());

        // Moves the traded 2 ha to the buyer 320115, which gains 2. The seller stays at from − 2,
        // because the amount already left it at the lock.
        JSONObject moved = postJson("/zbph/zbjy/jytz/transfer.do", county, Map.of("id", jyid, "zbhz",
                Map.of("hcXzqdm", "320102", "hcXzqmc", "玄武区", "hrXzqdm", "320115", "hrXzqmc", "江宁区", "zbgm", 2.0,
                        "stgm", 0.0, "lscn", 0.0, "zblx", "02")));
        assertTrue(ok(moved), moved.toJSONString());
        assertEquals(to + 2, balance("320115", "02"), 1e-9);
        assertEquals(from - 2, balance("320102", "02"), 1e-9);
        // the seller's share records what was transferred, so no more can be transferred past it
        assertEquals(2, number("select f_yhzzbgm from tb_zbph_zbjy_jymx where f_xmid = ?", jyid), 1e-9);
    }

    @Test
    void paddyIsPartOfTheFarmlandDrawnAndReleased() throws Exception {
        // 高淳区 plots of 6/0 and then 3/2 ha (farmland/paddy)
        stock(county, "320118", 6, 0);
        // The second plot is later by f_date, so the plots query lists the 6/0 plot first.
        stock(county, "320118", 3, 2);
        // Lists each 320118 plot as remaining farmland/paddy, oldest first, e.g. 6/0 3/2 right
        // after stocking.
        String plots = "select string_agg(s.f_gdmj_sy || '/' || s.f_stmj_sy, ' ' order by r.f_date) from tb_zbph_zbk_sytj s"
                + " join tb_zbph_zbk_rkmx r on r.f_id = s.f_zbid where r.f_zbxzqdm = '320118'";
        // Paddy counts inside farmland. The 1 ha of paddy can only come from the second plot and
        // brings 1 ha of farmland with it, so the first plot gives the other 3.
        assertTrue(ok(freeze(4, 1)));
        // 3/0 from the first plot, 1/1 from the second
        assertEquals("3/0 2/1", text(plots));
        // A freeze larger than the stock is refused, with the shortfall of farmland and of paddy
        // to four decimals in the message.
        assertTrue(freeze(99, 0).getString("message").contains("耕地缺95.0000公顷，水田缺0.0000公顷"));

        // A mutable copy, so operType and stgm can be changed for the unlocks below.
        Map<String, Object> lock = new HashMap<>(Map.of("operType", "lock", "xzqdm", "320118", "gdsl", 2.0, "stgm", 1.0,
                "lscn", 0.0, "zblx", "02", "tstime", "2026-12-01 10:00:00"));
        // Locks 2 ha of farmland of which 1 ha is paddy.
        assertTrue(ok(trade("/zbph/zbjy/lockOrUnlock.do", lock, null)));
        lock.put("operType", "unlock");
        lock.put("stgm", 0.0);
        // the locks hold 1 ha that is not paddy: 2/0 would leave a lock of paddy alone
        assertTrue(trade("/zbph/zbjy/lockOrUnlock.do", lock, null).getString("message").contains("耕地缺1.0000公顷，水田缺0.0000公顷"));
        // Unlocking the 2/1 the lock held succeeds and puts both plots back to 3/0 2/1.
        lock.put("stgm", 1.0);
        assertTrue(ok(trade("/zbph/zbjy/lockOrUnlock.do", lock, null)));
        assertEquals("3/0 2/1", text(plots));

        // a first plot left by double arithmetic with paddy a residue above its farmland gives what farmland it has
        BcgdTestSupport.exec("update tb_zbph_zbk_sytj set f_gdmj_sy = 0.09999999999999984, f_stmj_sy = 0.10000000000000006"
                + " where f_zbid = (select f_id from tb_zbph_zbk_rkmx where f_zbxzqdm = '320118' order by f_date limit 1)");
        // The first plot now has paddy a hair above its farmland. The freeze of 1 ha with 0.2
        // paddy must still leave no plot with negative remaining farmland.
        assertTrue(ok(freeze(1, 0.2)));
        assertEquals(0, number("select count(*) from tb_zbph_zbk_sytj s join tb_zbph_zbk_rkmx r on r.f_id = s.f_zbid"
                + " where r.f_zbxzqdm = '320118' and s.f_gdmj_sy < 0"));
        // The plots held about 0.1 + 2 = 2.1 ha of farmland; minus the 1 ha frozen leaves 1.1.
        assertEquals(1.1, number("select sum(f_gdmj_sy) from v_zbph_zbk_dkmx where f_zbxzqdm = '320118'"), 1e-9);
    }

    private static JSONObject freeze(double zbgm, double stgm) throws Exception {
        // The answer is returned unchecked, so callers can test refusals as well as successes.
        return postJson("/zbph/zbtj/zbdj/saveOrUpdate.do", county, Map.of("mxDetails", List.of(), "xmxx",
                Map.of("f_xmmc", "冻结水田", "f_zbxzqdm", "320118", "f_zblx", "02", "f_zbgm", zbgm, "f_stgm", stgm, "f_lscn", 0,
                        "f_djlx", "1", "f_state", "1")));
    }

    private static Map<String, Object> lockRequest(String operType) {
        // A request for 2 ha type 02 of 320102 with no paddy; tstime is put in separately.
        Map<String, Object> m = new HashMap<>(Map.of("operType", operType, "xzqdm", "320102", "xzqmc", "玄武区",
                "gdsl", 2.0, "stgm", 0.0, "lscn", 0.0, "zblx", "02"));
        m.put("tstime", "2026-12-01 10:00:00");
        return m;
    }

    /** A trading-system call (no user token), from the given address of this machine when not null. */
    private static JSONObject trade(String path, Object body, String from) throws Exception {
        String json = com.alibaba.fastjson.JSON.toJSONString(body);
        if (from != null) {
            // Binding the client socket to the given local address makes the server see that
            // address as the caller. HTTP/1.0 has the server close the connection after answering,
            // which lets readAllBytes end.
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), WebProgram.PORT, InetAddress.getByName(from), 0)) {
                s.getOutputStream().write(("POST " + path + " HTTP/1.0\r\nContent-Type: application/json;charset=UTF-8\r\n"
                        + "Content-Length: " + json.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + json).getBytes(StandardCharsets.UTF_8));
                String answer = new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                // An HTTP/1.0 answer is not chunked, so everything after the blank line that ends
                // the headers is the JSON body.
                return JSONObject.parseObject(answer.substring(answer.indexOf("\r\n\r\n") + 4));
            }
        }
        // Without a source address, an ordinary POST through HttpClient, still with no
        // access_token header.
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(WebProgram.BASE + path))
                .header("Content-Type", "application/json;charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(json));
        return JSONObject.parseObject(HttpClient.newHttpClient().send(b.build(),
                HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body());
    }
}
