/*
 * Integration tests of the /zbph/zbsync endpoints, run against the ministry sync service that
 * ZbsyncTestSupport starts on port 18040. Each test calls an endpoint through
 * ZbsyncTestSupport.call as the signed-in test user. It then checks the JSON answer and the rows
 * the call left in the sync tables, the request log tb_zbph_sync_bjjkqqjl and the ledger tables.
 * The helpers hooked and completedProject build zgck and acceptance projects through other test
 * classes' workflow steps. Tests share one database, so log checks compare counts taken before and
 * after a call.
 */
package com.garralin.zbph.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.alibaba.excel.EasyExcel;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKInputDetail;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKInputDTO;
import com.garralin.zbph.biz.service.zbkmanager.ZBKManagerService;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.garralin.zbph.server.ZbsyncTestSupport.call;
import static com.garralin.zbph.server.ZbsyncTestSupport.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 部省联动 (/zbph/zbsync) against the ministry sync API stand-in started with seed.json.
 */
class ZbsyncActionTest {

    @BeforeAll
    static void start() throws Exception {
        // Started before the web program so it is listening before any /zbph/zbsync call reaches
        // it.
        ZbsyncTestSupport.standIn();
        WebProgram.start();
        // a fresh ministry session (the stand-in may have restarted since one was cached in Redis)
        assertEquals(16, call("login").getJSONObject("data").getString("key").length());
    }

    @Test
    void accountLoginUpdateAndRefusedPasswordChange() throws Exception {
        // 10000 is the code expected in data for an accepted ministry call; the same check recurs
        // through this class.
        assertEquals(10000, call("updateUserInfo?phone=13800000000&email=zb@example.cn").getJSONObject("data").getIntValue("code"));
        // A wrong old password is refused inside data, with code 10002 and the message 原密码错误, and
        // is read from there like any other answer.
        JSONObject refused = call("updatePwd.json?oldpwd=wrong&newpwd=other").getJSONObject("data");
        assertEquals(10002, refused.getIntValue("code"));
        assertEquals("原密码错误", refused.getString("msg"));
    }

    @Test
    void countyCeilingsUploadedFromConfigAreFetchedBackAndFedBack() throws Exception {
        ByteArrayOutputStream sheet = new ByteArrayOutputStream();
        // Builds an xlsx in memory with one sheet named 配置. It has five header columns, each given
        // as a one-element list for EasyExcel's head, and one row that gives county 320117 the
        // value 55 for config type xfszbrksx in 2027.
        EasyExcel.write(sheet).head(Stream.of("行政区代码", "行政区名称", "年度", "配置类型", "值").map(List::of).collect(Collectors.toList()))
                .sheet("配置").doWrite(List.of(List.of("320117", "溧水区", "2027", "xfszbrksx", 55)));
        // The sheet is imported as configuration with cover=false. The upload for province 320000
        // then sends the 2027 county ceilings to the ministry.
        assertTrue(ZbkTestSupport.postFile("/zbph/zbkpz/input.do", SysTestSupport.token(), "pz.xlsx", sheet.toByteArray(),
                Map.of("cover", "false")).body().contains("SUCCESS"));
        assertEquals(10000, call("uploadSxzbsx.json?xzqdm=320000&zbnd=2027").getJSONObject("data").getIntValue("code"));

        // Fetching the ceilings back for 320117 stores them in tb_zbph_sync_zbsx, where the 55
        // from the sheet reappears as f_zbbbrksx. The fetch also logs a 指标上限反馈 entry with status
        // '0'.
        assertEquals(10000, call("getZbsx.json?xzqdm=320117&zbnd=2027").getJSONObject("data").getIntValue("code"));
        assertEquals(1, count("select count(*) from tb_zbph_sync_zbsx where f_xzqdm='320117' and f_zbnd='2027' and f_zbbbrksx=55"));
        assertTrue(count("select count(*) from tb_zbph_sync_bjjkqqjl where f_interface_name='指标上限反馈' and f_status='0'") > 0);
    }

    @Test
    void ministryOperationDetailsArePulledOnceAndConfirmed() throws Exception {
        // The first pull may hand out any number of details, including none; the loop below checks
        // each one.
        JSONArray first = call("getAllzbczmx.json?xzqdm=320000&zbnd=2026").getJSONObject("data").getJSONArray("data");
        JSONArray second = call("getAllzbczmx.json?xzqdm=320000&zbnd=2026").getJSONObject("data").getJSONArray("data");
        assertEquals(0, second.size(), "details confirmed by zbczmxSubmit are not handed out again");
        // The getAllzb pull for county 320115 in 2026 must leave exactly one tb_zbph_zbk_base row
        // for that county and year.
        assertEquals(10000, call("getAllzb.json?xzqdm=320115&zbnd=2026").getJSONObject("data").getIntValue("code"));
        assertEquals(1, count("select count(*) from tb_zbph_zbk_base where f_xzqdm='320115' and f_zbnd='2026'"));
        for (int i = 0; i < first.size(); i++) {
            // Each detail from the first pull must match exactly one stored row by its lsh, with
            // f_czzt 0.
            assertEquals(1, count("select count(*) from tb_zbph_sync_zbczmx where f_czzt=0 and f_lsh='"
                    + first.getJSONObject(i).getString("lsh") + "'"));
        }
    }

    @Test
    void carryOverIsStoredEnteredIntoTheLedgerAndReported() throws Exception {
        // Each carry-over row returned for province 320000 is stored once, so the whole table's
        // count equals the answer's size; no other test fills tb_zbph_sync_jzzb.
        JSONArray rows = call("getCarryoverIndex.json?xzqdm=320000").getJSONObject("data").getJSONArray("data");
        assertEquals(rows.size(), count("select count(*) from tb_zbph_sync_jzzb"));
        // inputBjZbk enters the stored carry-over into the ledger. County 320115 must then hold
        // one 1101 entry of type 02 with 10.5 ha and one of type 08 with 1.5 ha, the figures the
        // sync service returns.
        call("inputBjZbk.json");
        assertEquals(1, count("select count(*) from tb_zbph_zbk_czmx where f_zbxzqdm='320115' and f_czlx='1101' and f_zblx='02' and f_gdmj=10.5"));
        assertEquals(1, count("select count(*) from tb_zbph_zbk_czmx where f_zbxzqdm='320115' and f_czlx='1101' and f_zblx='08' and f_gdmj=1.5"));
        // The carry-over is then reported back, and the report must be accepted.
        assertEquals(10000, call("syncJzzbbZsh").getJSONObject("data").getIntValue("code"));
    }

    @Test
    void regionCodesAreAddedAndDeleted() throws Exception {
        // Adding a region answers with code 200, not the 10000 of the ministry calls.
        assertEquals(200, call("checkAndInsertXzq?regionCode=320199&regionName=测试区").getJSONObject("data").getIntValue("code"));
        // Only 320199 exists, so deleting 320199 and 320198 lists just 320199 under data.deleted;
        // the unknown code is passed over.
        JSONObject deleted = call("deleteXzqByCodes?codes=320199,320198").getJSONObject("data");
        assertEquals(JSONArray.parseArray("[\"320199\"]"), deleted.getJSONObject("data").getJSONArray("deleted"));
    }

    @Test
    void requestLogListsAndDeletes() throws Exception {
        // Makes a fresh log entry, so the newest row for that interface carries 320197 in its
        // request parameters.
        call("checkAndInsertXzq?regionCode=320197&regionName=日志区");
        // Page 1 with 5 rows, newest requestTime first, filtered by interface name through
        // Q_interfaceName_S_EQ. The filter is URL-encoded because it holds '=' and Chinese text.
        JSONObject page = call("findPages.json?page=1&rows=5&sortParam=SORT_requestTime_DESC&filterParam="
                + URLEncoder.encode("Q_interfaceName_S_EQ=校验行政区划新增、修改接口", StandardCharsets.UTF_8));
        long total = page.getLongValue("total");
        assertTrue(total > 0);
        JSONObject latest = page.getJSONArray("rows").getJSONObject(0);
        assertTrue(latest.getString("requestParam").contains("320197"));
        // The id of that newest entry is deleted through delBjjkqqjlById.do and must then be gone
        // from the log table.
        String id = latest.getString("id");
        call("delBjjkqqjlById.do?id=" + id);
        assertEquals(0, count("select count(*) from tb_zbph_sync_bjjkqqjl where f_id='" + id + "'"));
    }

    @Test
    void ledgerSyncMarksSentRecordsSyncedAndRefusedOnesFailed() throws Exception {
        // Enters two plots in county 320188 straight through the ledger service: a 1101/01 plot
        // the ministry accepts and a 4201/04 plot it refuses.
        ZBKManagerService ledger = ZbkTestSupport.bean(ZBKManagerService.class);
        String sent = ledger.input(List.of(plot("1101", "01"))), refused = ledger.input(List.of(plot("4201", "04")));
        // Here data is the array of records sent, two for the two plots. Afterwards f_syncflag is
        // '2' for the accepted record and '3' for the refused one.
        assertEquals(2, call("syncJczbk.json?xzqdm=320188").getJSONArray("data").size());
        assertEquals("2", ZbkTestSupport.db("select f_syncflag from tb_zbph_zbk_czmx where f_sid=?", sent));
        assertEquals("3", ZbkTestSupport.db("select f_syncflag from tb_zbph_zbk_czmx where f_sid=?", refused));
    }

    @Test
    void hookedProjectIsVerifiedOffByTheMinistry() throws Exception {
        // Suffix 1 keeps this project's fixed ledger ids apart from those of the other hooked
        // tests.
        String xmid = hooked("部省联动挂钩项目", "320105", "1");
        // the ledger sync sends the hook's 2101 record, then hooks the project it locked (f_cksid)
        call("syncJczbk.json?xzqdm=320105");
        // Selected by czlx and county alone, so 320105 is used by this test only.
        assertEquals("2", ZbkTestSupport.db("select f_syncflag from tb_zbph_zbk_czmx where f_czlx='2101' and f_zbxzqdm='320105'"));
        // hxZbgx verifies the hook off at the ministry, giving the project f_verification 1 and
        // the project number JSXM-2026-001 in f_dzjgh.
        call("hxZbgx.json?xmid=" + xmid);
        assertEquals(1, count("select count(*) from tb_zbph_zgck_xmxx where f_verification=1 and f_dzjgh='JSXM-2026-001' and f_id='" + xmid + "'"));
    }

    @Test
    void unhookedProjectIsUnhookedAtTheMinistry() throws Exception {
        // The project is synced first so the ministry knows the hook, and is then unhooked locally
        // with the reason 作废.
        String xmid = hooked("部省联动解挂项目", "320104", "2");
        call("syncJczbk.json?xzqdm=320104");
        assertEquals("SUCCESS", BcgdTestSupport.getJson("/zbph/zgck/unhook.do?unhookInfo=作废&xmid=" + xmid,
                SysTestSupport.token()).getString("status"));
        String sent = "select count(*) from tb_zbph_sync_bjjkqqjl where f_status='0' and f_interface_name='建设项目挂钩补充耕地指标信息（占补关系）解挂'";
        // cxggZbgxByXzqdm must send exactly one more 解挂 request for 320104 with status '0'.
        long before = count(sent);
        call("cxggZbgxByXzqdm?xzqdm=320104");
        assertEquals(before + 1, count(sent));
    }

    @Test
    void hookSendsTheProjectsUnsyncedOperationDetails() throws Exception {
        String xmid = hooked("部省联动挂钩明细项目", "320113", "3");
        // syncZbgx sends this one project's hook; its logged request is found by the project name
        // inside f_request_param.
        call("syncZbgx.json?xmid=" + xmid);
        String sent = ZbkTestSupport.db("select f_request_param from tb_zbph_sync_bjjkqqjl where f_interface_name="
                + "'建设项目挂钩补充耕地指标信息（占补关系）挂钩' and f_request_param like ?", "%部省联动挂钩明细项目%");
        assertTrue(sent.contains("\"czlx\":\"2101\""), sent);
        // The 2101 record sent is the one the project locked, found through the project's f_cksid,
        // and it is marked with f_syncflag '2'.
        assertEquals("2", ZbkTestSupport.db("select f_syncflag from tb_zbph_zbk_czmx where f_czlx='2101'"
                + " and f_sid=(select f_cksid from tb_zbph_zgck_xmxx where f_id=?)", xmid));
    }

    /** A zgck project of the county, passed to its end, which hooks a 2 ha plot (type 02) of that county. */
    private static String hooked(String name, String xzqdm, String n) throws Exception {
        // Seeds a type 02 ledger entry of the county with f_gddb 6, 2 ha of farmland and 2 ha of
        // paddy. Its ids and its serial LSHZBSYNC carry n, so each call's rows stay distinct.
        BcgdTestSupport.exec("insert into tb_zbph_zbk_rkmx (f_id, f_sid, f_czlx, f_zblx, f_rklx, f_zbxzqdm, f_zbxzqmc, f_xmbh, f_xmmc,"
                + " f_dkid, f_dkbh, f_dlbm, f_dlmc, f_gddb, f_gdmj, f_stmj, f_cnzb, f_date, f_operdate) values ('zbsync-zb-" + n + "',"
                + " 'LSHZBSYNC" + n + "', '1101', '02', '01', '" + xzqdm + "', '" + xzqdm + "', 'YS-ZBSYNC', '验收项目', 'zbsync-dk-" + n + "', '1',"
                + " '0101', '水田', 6, 2, 2, 0, now(), now())");
        // The matching usage row gives the plot 2 ha of remaining farmland and 2 ha of paddy
        // (f_gdmj_sy, f_stmj_sy) for the project's hook to draw on.
        BcgdTestSupport.exec("insert into tb_zbph_zbk_sytj (f_id, f_zbid, f_gdmj_sy, f_stmj_sy) values ('zbsync-sy-" + n + "',"
                + " 'zbsync-zb-" + n + "', 2, 2)");
        // saveOrUpdate answers with the new project id in message.
        String xmid = BcgdTestSupport.postJson("/zbph/zgck/saveOrUpdate.do", SysTestSupport.token(),
                ZgckTest.project(name, xzqdm, "02")).getString("message");
        // Passes by xuanwu, then jiangning, then admin, in this order, carry the project through
        // its workflow to the end.
        ZgckTest.pass(xmid, "xuanwu", "xuanwu123");
        ZgckTest.pass(xmid, "jiangning", "jiangning123");
        ZgckTest.pass(xmid, "admin", "admin123");
        return xmid;
    }

    @Test
    void completedProjectPlotsAndRecordAreUploaded() throws Exception {
        // YS-ZBSYNC-1 is an acceptance project of 320106 whose completion enters its plot into the
        // ledger.
        completedProject("YS-ZBSYNC-1");
        String log = "select count(*) from tb_zbph_sync_bjjkqqjl where f_status='0' and f_interface_name=";
        // Both log counts are read before the uploads, since other tests write to the same log.
        long zips = count(log + "'上传地块坐标'"), xms = count(log + "'上传项目/批次入库信息'");
        // readZip uploads the plot coordinates and saveOrUpdateXm the project's ledger record,
        // each adding one status '0' entry.
        call("readZip.do?xzqdm=320106");
        call("saveOrUpdateXm?xzqdm=320106");
        assertEquals(zips + 1, count(log + "'上传地块坐标'"));
        assertEquals(xms + 1, count(log + "'上传项目/批次入库信息'"));
        // the project type goes out by its name in the project-type dictionary
        assertTrue(ZbkTestSupport.db("select f_request_param from tb_zbph_sync_bjjkqqjl where f_interface_name='上传项目/批次入库信息'"
                + " and f_request_param like '%YS-ZBSYNC-1%'").contains("\"xmlx\":\"自然资源部整治项目\""));
    }

    @Test
    void formerLandClassesAreBackFilledThroughTheAnalysisService() throws Exception {
        // A separate project number, so the former-class rows checked below belong to this project
        // alone.
        completedProject("YS-ZBSYNC-2");
        // insertZbkQdl has the analysis service work out the former land classes under ledger
        // plots and stores them in tb_zbph_zbk_rkmx_qdl.
        call("insertZbkQdl.do");
        // the plot (BcgdTestSupport.SQUARE) lies across the 水田 and 旱地 of the stand-in's land-use layer
        assertEquals("0101水田,0103旱地", ZbkTestSupport.db("select string_agg(distinct q.f_qdlbm||q.f_qdlmc, ',' order by"
                + " q.f_qdlbm||q.f_qdlmc) from tb_zbph_zbk_rkmx_qdl q join tb_zbph_zbk_rkmx r on q.f_sid=r.f_sid where r.f_xmbh=?", "YS-ZBSYNC-2"));
    }

    /** An acceptance project of county 320106 taken through its workflow, which enters its plot into the ledger (1101/01). */
    private static void completedProject(String xmbh) throws Exception {
        // The project has type Z, a 1.2 ha accepted area, 1.0 ha of added farmland and one plot.
        // Both the outline and the plot use BcgdTestSupport.SQUARE.
        String admin = SysTestSupport.token();
        String xmid = BcgdTestSupport.postJson("/zbph/xfsbcgdys/saveOrUpdate.do", admin, JSON.parseObject(
                "{\"xmxx\":{\"f_xmmc\":\"" + xmbh + "\",\"f_xmbh\":\"" + xmbh + "\",\"f_type\":\"Z\",\"f_ysrq\":\"2025-06-01\",\"f_ys_gm_zgm\":1.2,\"f_rk_bcgdmj\":1.0,"
                        + "\"f_xmxzqdm\":\"320106\"},\"xmfwList\":[{\"shape\":\"" + BcgdTestSupport.SQUARE + "\"}],"
                        + "\"xzgdfwList\":[{\"dkbh\":\"1\",\"dkmc\":\"一号地块\",\"dkmj\":1.2,\"dlbm\":\"水田\",\"tblx\":\"新增\","
                        + "\"gzqpjzldb\":\"8\",\"gzhpjzldb\":\"7\",\"xzgdmj\":1.0,\"xzstmj\":1.0,\"shape\":\"" + BcgdTestSupport.SQUARE + "\"}]}"))
                .getString("message");
        XfsbcgdYsTest.complete(xmid);
    }

    /** Zblx 04 has no ministry type (project.zbsync.mapping.zblx), so the stand-in refuses it. */
    private static ZBKInputDTO plot(String czlx, String zblx) {
        ZBKInputDetail d = new ZBKInputDetail();
        // Both the indicator county and the operation county are 320188, the county the ledger
        // sync test syncs.
        d.setZbxzqdm("320188");
        d.setCzxzqdm("320188");
        d.setCzlx(czlx);
        d.setZblx(zblx);
        // The project and plot numbers carry the indicator type, so the two plots of that test
        // differ.
        d.setXmbh("XM-" + zblx);
        d.setDkbh("D" + zblx);
        d.setDlbm("0101");
        d.setGdmj(2.0);
        // A fixed date 1000 ms after the epoch keeps the record independent of when the test runs.
        d.setDate(new Date(1000));
        ZBKInputDTO dto = new ZBKInputDTO();
        dto.setZbkInputDetail(d);
        return dto;
    }
}
