/*
 * Tests the 补充耕地立项 endpoints over HTTP with records built by project. The cases are saving with
 * ranges and an attachment, reading by id and by project number, listing, refusing a duplicate
 * name and deleting. They also walk the workflow to the field check, both the check that pushes
 * ranges to the gty service and the reuse of a finished check, post a data verification to the
 * analysis host and export shapefiles. Each test saves a project under a name of its own, which
 * keeps the duplicate-name rule from refusing a later save. State is read back with
 * BcgdTestSupport.one straight from the test database.
 */
package com.garralin.zbph.server;

import static com.garralin.zbph.server.BcgdTestSupport.SQUARE;
import static com.garralin.zbph.server.BcgdTestSupport.getJson;
import static com.garralin.zbph.server.BcgdTestSupport.one;
import static com.garralin.zbph.server.BcgdTestSupport.postJson;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 补充耕地立项：保存（项目范围、新增耕地范围、附件，流水号 P…）、读取、按流程状态列表、删除；项目名称不能重复。
 */
class XfsbcgdLxTest {

    @BeforeAll
    static void start() throws Exception {
        WebProgram.start();
    }

    /**
     * The name is pasted into the JSON text unescaped, so it must hold no quote or backslash.
     * f_xmbh is the name plus -BH, which detailByXmbh looks up. The project has one range, one new
     * parcel and one PFWJ attachment, all on SQUARE.
     */
    static JSONObject project(String name) {
        return JSON.parseObject("{\"xmxx\":{\"f_xmmc\":\"" + name + "\",\"f_xmbh\":\"" + name + "-BH\","
                + "\"f_pfwh\":\"宁国土〔2025〕8号\",\"f_pfrq\":\"2025-03-01\",\"f_type\":\"1\",\"f_jhxzgdmj\":1.5},"
                + "\"xmfwList\":[{\"shape\":\"" + SQUARE + "\"}],"
                + "\"xzgdfwList\":[{\"dkbh\":\"1\",\"dkmc\":\"一号地块\",\"dkmj\":1.2,\"dlbm\":\"水田\",\"tblx\":\"新增\","
                + "\"gzqpjzldb\":\"8\",\"xzgdmj\":1.0,\"xzstmj\":1.0,\"shape\":\"" + SQUARE + "\"}],"
                + "\"fjList\":[{\"createPath\":\"/upload/lx/批复文件.pdf\",\"relationType\":\"PFWJ\"}]}");
    }

    @Test
    void saveReadListDelete() throws Exception {
        String token = SysTestSupport.token();
        // Saved by admin; the new id comes back in message.
        JSONObject saved = postJson("/zbph/xfsbcgdlx/saveOrUpdate.do", token, project("立项测试一"));
        assertEquals("SUCCESS", saved.getString("status"), saved.toJSONString());
        String xmid = saved.getString("message");
        // Only the prefix of the serial number is checked.
        assertTrue(one("select f_lsh from tb_zbph_bcgdlx_xmxx where f_id=?", xmid).toString().startsWith("P3201002025"));
        assertEquals("p0", one("select f_processstate from tb_zbph_bcgdlx_xmxx where f_id=?", xmid));
        // One base-file row is linked to the project for its one attachment.
        assertEquals(1L, one("select count(*) from tb_zbph_base_file where f_relation_id=?", xmid));

        JSONObject detail = getJson("/zbph/xfsbcgdlx/detail.json?xmid=" + xmid, token).getJSONObject("data");
        assertEquals("立项测试一", detail.getJSONObject("xmxx").getString("f_xmmc"));
        assertEquals(1, detail.getJSONArray("xmfwList").size());
        assertEquals("一号地块", detail.getJSONArray("xzgdfwList").getJSONObject(0).getString("dkmc"));
        assertEquals(xmid, getJson("/zbph/xfsbcgdlx/detailByXmbh.json?xmbh=立项测试一-BH", token)
                .getJSONObject("data").getJSONObject("xmxx").getString("f_id"));

        // processState=whole lists every state of group BCGDLX; the rows are searched for the
        // saved id.
        JSONObject list = getJson("/zbph/xfsbcgdlx/listPageByProcessState.json?processState=whole&group=BCGDLX", token);
        assertTrue(list.getJSONArray("rows").stream().anyMatch(r -> xmid.equals(((JSONObject) r).getString("f_id"))), list.toJSONString());

        // Runs while the first project still exists, so the name is taken.
        JSONObject again = postJson("/zbph/xfsbcgdlx/saveOrUpdate.do", token, project("立项测试一"));
        assertEquals("FAILURE", again.getString("status"));
        assertTrue(again.getString("message").contains("项目名称已存在"), again.toJSONString());

        // Delete is a GET and removes both the project row and its new-parcel rows.
        assertEquals("SUCCESS", getJson("/zbph/xfsbcgdlx/delete.do?xmid=" + xmid, token).getString("status"));
        assertNull(one("select f_id from tb_zbph_bcgdlx_xmxx where f_id=?", xmid));
        assertEquals(0L, one("select count(*) from tb_zbph_bcgdlx_xzgdfw where f_xmid=?", xmid));
    }

    @Test
    void fieldCheckPushSendsTheRangesToGty() throws Exception {
        // Saved by admin but driven by the county user xuanwu.
        String xmid = postJson("/zbph/xfsbcgdlx/saveOrUpdate.do", SysTestSupport.token(), project("立项外业一")).getString("message");
        String county = SysTestSupport.token("xuanwu", "xuanwu123");
        // submitted (p01) and, as the scheduler would after data verification, passed on to p03
        assertEquals("SUCCESS", getJson("/zbph/xfsbcgdlx/pass.do?comment=提交&ids=" + xmid, county).getString("status"));
        assertEquals("SUCCESS", getJson("/zbph/xfsbcgdlx/forcePass.do?comment=数据查验通过&ids=" + xmid, county).getString("status"));
        JSONObject states = getJson("/zbph/xfsbcgdlx/processStateMap.json?group=BCGDLX", county).getJSONObject("data");
        // Only p03 counts as the state before the field check.
        assertEquals(java.util.Set.of("p03"), states.getJSONObject("beforeOuterCheck").keySet());
        // every state listed has a name
        states.forEach((list, named) -> ((JSONObject) named).forEach((state, name) -> assertNotNull(name, list + " " + state)));
        // The tag is JSON and must be URL-encoded; type wy with isReuse false sends the ranges out
        // and moves the record to p05.
        String wy = java.net.URLEncoder.encode("{\"type\":\"wy\",\"isReuse\":false}", java.nio.charset.StandardCharsets.UTF_8);
        JSONObject passed = getJson("/zbph/xfsbcgdlx/pass.do?comment=外业核查&tag=" + wy + "&ids=" + xmid, county);
        assertEquals("SUCCESS", passed.getString("status"), passed.toJSONString());
        assertEquals("p05", one("select f_processstate from tb_zbph_bcgdlx_xmxx where f_id=?", xmid));
        // the field results move it on: the county cannot refuse it while they are awaited
        assertTrue(getJson("/zbph/xfsbcgdlx/refuse.do?comment=退回&ids=" + xmid, county).getString("message").contains("不能退回"));
        // The project's single new parcel; its id must reach the gty table as f_bsm, in a row for
        // stage LX with state 1 and an import id.
        String dkid = one("select f_id from tb_zbph_bcgdlx_xzgdfw where f_xmid=?", xmid).toString();
        assertEquals(dkid, one("select f_bsm from tb_zbph_out_check_gty where f_project_id=? and f_xmjd='LX' and f_state=1"
                + " and f_import_id is not null", xmid));
    }

    @Test
    void reusedFieldCheckGoesStraightToTheCountyReviewer() throws Exception {
        String xmid = postJson("/zbph/xfsbcgdlx/saveOrUpdate.do", SysTestSupport.token(), project("立项复用一")).getString("message");
        String county = SysTestSupport.token("xuanwu", "xuanwu123");
        getJson("/zbph/xfsbcgdlx/pass.do?comment=提交&ids=" + xmid, county);
        getJson("/zbph/xfsbcgdlx/forcePass.do?comment=数据查验通过&ids=" + xmid, county);
        BcgdTestSupport.exec("update tb_zbph_bcgdlx_xmxx set f_iswy=1 where f_id=?", xmid); // a finished field check
        // isReuse true skips the field check and moves both the record and its process instance
        // straight to p2, where the county reviewer xuanwush can pass it.
        String reuse = java.net.URLEncoder.encode("{\"type\":\"wy\",\"isReuse\":true}", java.nio.charset.StandardCharsets.UTF_8);
        assertEquals("SUCCESS", getJson("/zbph/xfsbcgdlx/pass.do?comment=成果复用&tag=" + reuse + "&ids=" + xmid, county).getString("status"));
        assertEquals("p2", one("select f_processstate from tb_zbph_bcgdlx_xmxx where f_id=?", xmid));
        assertEquals("p2", one("select i.f_processstate from tb_zbph_process_instance i join tb_zbph_bcgdlx_xmxx x"
                + " on x.f_processid=i.f_id where x.f_id=?", xmid));
        JSONObject reviewed = getJson("/zbph/xfsbcgdlx/pass.do?comment=同意&ids=" + xmid, SysTestSupport.token("xuanwush", "xuanwush123"));
        assertEquals("SUCCESS", reviewed.getString("status"), reviewed.toJSONString());
    }

    @Test
    void dataVerifyPostsARuleTaskAndRecordsIt() throws Exception {
        String token = SysTestSupport.token();
        String xmid = postJson("/zbph/xfsbcgdlx/saveOrUpdate.do", token, project("立项查验一")).getString("message");
        // dataVerify takes the project id as a form field and records a task with f_pid = xmid,
        // status 0 and type LX.
        JSONObject r = JSON.parseObject(SysTestSupport.postForm("/zbph/xfsbcgdlx/dataVerify.do", token, java.util.Map.of("xmid", xmid)).body());
        assertEquals("SUCCESS", r.getString("status"), r.toJSONString());
        Object taskId = one("select f_taskid from tb_zbph_verify_task where f_pid=? and f_status=0 and f_type=?", xmid, "LX");
        JSONObject remote = JSON.parseObject(java.net.http.HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(
                java.net.URI.create("http://127.0.0.1:18020/rest/task/findTaskById?taskId=" + taskId)).build(),
                java.net.http.HttpResponse.BodyHandlers.ofString()).body());
        // The service name the analysis host holds for the task must equal the one recorded
        // locally.
        assertEquals(one("select f_servicename from tb_zbph_verify_task where f_taskid=?", taskId),
                remote.getJSONObject("Results").getString("serviceName"));
    }

    @Test
    void shapefileExportHoldsTheRanges() throws Exception {
        String token = SysTestSupport.token();
        String xmid = postJson("/zbph/xfsbcgdlx/saveOrUpdate.do", token, project("立项导出一")).getString("message");
        // Maps each .dbf in the exported zip to its record count.
        java.util.Map<String, Integer> dbfRecords = new java.util.HashMap<>();
        try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(
                java.net.http.HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(java.net.URI.create(
                        WebProgram.BASE + "/zbph/xfsbcgdlx/expShp.do?xmid=" + xmid)).header("access_token", token).build(),
                        java.net.http.HttpResponse.BodyHandlers.ofByteArray()).body()))) {
            for (java.util.zip.ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                byte[] b = zip.readAllBytes();
                if (e.getName().endsWith(".dbf")) {
                    // The dBASE header keeps the record count as a little-endian int at bytes 4 to
                    // 7.
                    dbfRecords.put(e.getName(), java.nio.ByteBuffer.wrap(b, 4, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt());
                }
            }
        }
        // Map equality demands exactly these two .dbf files, named from the project name, each
        // with one record.
        assertEquals(java.util.Map.of("立项导出一项目范围.dbf", 1, "立项导出一补充耕地范围范围.dbf", 1), dbfRecords);
    }
}
