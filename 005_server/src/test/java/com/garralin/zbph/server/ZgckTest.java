/*
 * Exercises saving, deleting and approving zgck projects against two seeded 2-ha indicators: type
 * 01 in 320105 and type 02 in 320106. project builds the request body, which asks for 1.5 ha of
 * farmland and paddy from one county and indicator type; ZgckSpatialTest and ZgckUnhookTest reuse
 * it. The first test checks that saving locks 1.5 ha, that a duplicate name is refused, and that
 * deleting releases the lock. The second passes a project through three approvals and checks the
 * end state, the used balance and the confirmation PDF. It then checks who may send the project
 * back. The tests draw on different indicators, so their locks stay apart.
 */
package com.garralin.zbph.server;

import static com.garralin.zbph.server.BcgdTestSupport.exec;
import static com.garralin.zbph.server.BcgdTestSupport.getJson;
import static com.garralin.zbph.server.BcgdTestSupport.one;
import static com.garralin.zbph.server.BcgdTestSupport.postJson;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 占用出库：保存时按区县余额分配并锁定指标库地块，删除时释放；项目名称不能重复。
 */
class ZgckTest {

    @BeforeAll
    static void start() throws Exception {
        WebProgram.start();
        // 建邺区一块 2 公顷的补充耕地指标（水田，6 等），鼓楼区一块同样的其他类型指标
        exec("insert into tb_zbph_zbk_rkmx (f_id, f_sid, f_czlx, f_zblx, f_rklx, f_zbxzqdm, f_zbxzqmc, f_xmbh, f_xmmc,"
                + " f_dkid, f_dkbh, f_dlbm, f_dlmc, f_gddb, f_gdmj, f_stmj, f_cnzb, f_date, f_operdate)"
                + " values ('zgck-zb-1', 'LSHZGCK1', '1101', '01', '01', '320105', '建邺区', 'YS-ZGCK-1', '验收项目',"
                + " 'zgck-dk-1', '1', '0101', '水田', 6, 2, 2, 0, now(), now())");
        exec("insert into tb_zbph_zbk_sytj (f_id, f_zbid, f_gdmj_sy, f_stmj_sy) values ('zgck-sy-1', 'zgck-zb-1', 2, 2)");
        // Copies zgck-zb-1 but with type 02, county 320106 and its own id and plot, so the two
        // indicators differ only in these fields.
        exec("insert into tb_zbph_zbk_rkmx (f_id, f_sid, f_czlx, f_zblx, f_rklx, f_zbxzqdm, f_zbxzqmc, f_xmbh, f_xmmc,"
                + " f_dkid, f_dkbh, f_dlbm, f_dlmc, f_gddb, f_gdmj, f_stmj, f_cnzb, f_date, f_operdate)"
                + " select 'zgck-zb-2', f_sid, f_czlx, '02', f_rklx, '320106', '鼓楼区', f_xmbh, f_xmmc, 'zgck-dk-2', '2',"
                + " f_dlbm, f_dlmc, f_gddb, f_gdmj, f_stmj, f_cnzb, f_date, f_operdate from tb_zbph_zbk_rkmx where f_id='zgck-zb-1'");
        // Seeds the second indicator's balance at 2 ha of farmland and 2 ha of paddy.
        exec("insert into tb_zbph_zbk_sytj (f_id, f_zbid, f_gdmj_sy, f_stmj_sy) values ('zgck-sy-2', 'zgck-zb-2', 2, 2)");
    }

    /**
     * The default project uses county 320105 and type 01, so it draws on zgck-zb-1.
     */
    static JSONObject project(String name) {
        return project(name, "320105", "01");
    }

    /**
     * Builds the body from a JSON string. xmxx holds the project info with f_jsmj 3.0.
     * bcgdXzqDetails has one row asking 1.5 bcgdmj and 1.5 bcstmj from the given county and type,
     * and zygdmjDetails has one 1.5-ha paddy row of grade 6. name, xzqdm and zblx are pasted in as
     * they are, so they must not contain double quotes.
     */
    static JSONObject project(String name, String xzqdm, String zblx) {
        return JSON.parseObject("{\"xmxx\":{\"f_xmmc\":\"" + name + "\",\"f_cklx\":\"01\",\"f_jsmj\":3.0,"
                + "\"f_xmxzqdm\":\"" + xzqdm + "\",\"f_xmxz\":\"新建\",\"f_xmlx\":\"交通\"},"
                + "\"bcgdXzqDetails\":[{\"xzqdm\":\"" + xzqdm + "\",\"zblx\":\"" + zblx + "\",\"bcgdmj\":1.5,\"bcstmj\":1.5,\"bclscn\":0}],"
                + "\"zygdmjDetails\":[{\"zydlmc\":\"水田\",\"zygdsl\":1.5,\"zystsl\":1.5,\"zygddb\":6,\"tag\":\"st\"}]}");
    }

    @Test
    void saveLocksAndDeleteReleases() throws Exception {
        String token = SysTestSupport.token();
        // Success carries the new project id in message.
        JSONObject saved = postJson("/zbph/zgck/saveOrUpdate.do", token, project("占用出库测试一"));
        assertEquals("SUCCESS", saved.getString("status"), saved.toJSONString());
        String xmid = saved.getString("message");
        // After saving, 1.5 of the 2 ha is locked (f_gdmj_sd) and 0.5 remains (f_gdmj_sy).
        assertEquals(1.5, ((Number) one("select f_gdmj_sd from tb_zbph_zbk_sytj where f_zbid='zgck-zb-1'")).doubleValue(), 1e-9);
        assertEquals(0.5, ((Number) one("select f_gdmj_sy from tb_zbph_zbk_sytj where f_zbid='zgck-zb-1'")).doubleValue(), 1e-9);
        // paddy is part of farmland: the 1.5 ha of paddy asked come from the all-paddy plot
        assertEquals(0.5, sytj("f_stmj_sy", "zgck-zb-1"), 1e-9);
        // The project stores the 1.5 ha it took as f_bcgdsl, and gets a non-empty f_cksid.
        assertEquals(1.5, ((Number) one("select f_bcgdsl from tb_zbph_zgck_xmxx where f_id=?", xmid)).doubleValue(), 1e-9);
        assertTrue(one("select f_cksid from tb_zbph_zgck_xmxx where f_id=?", xmid).toString().length() > 0);

        JSONObject detail = getJson("/zbph/zgck/detail.json?xmid=" + xmid, token).getJSONObject("data");
        // The detail ties the allocation back to indicator zgck-zb-1 and fills zbkgltj on the
        // county row.
        assertEquals("zgck-zb-1", detail.getJSONArray("bcgdDetails").getJSONObject(0).getString("zbid"));
        assertNotNull(detail.getJSONArray("bcgdXzqDetails").getJSONObject(0).get("zbkgltj"), detail.toJSONString());

        // Saving the same name again is refused with a message that names it.
        JSONObject again = postJson("/zbph/zgck/saveOrUpdate.do", token, project("占用出库测试一"));
        assertEquals("FAILURE", again.getString("status"));
        assertTrue(again.getString("message").contains("已经存在名称为【占用出库测试一】的项目"), again.toJSONString());

        // Deleting releases the lock: 0 ha locked and the full 2 ha remaining.
        assertEquals("SUCCESS", getJson("/zbph/zgck/delete.do?xmid=" + xmid, token).getString("status"));
        assertEquals(0.0, ((Number) one("select f_gdmj_sd from tb_zbph_zbk_sytj where f_zbid='zgck-zb-1'")).doubleValue(), 1e-9);
        assertEquals(2.0, ((Number) one("select f_gdmj_sy from tb_zbph_zbk_sytj where f_zbid='zgck-zb-1'")).doubleValue(), 1e-9);
    }

    /**
     * Reads one balance column from an indicator's sytj row. column is spliced into the SQL, so
     * pass only a known column name.
     */
    static double sytj(String column, String zbid) throws Exception {
        return ((Number) one("select " + column + " from tb_zbph_zbk_sytj where f_zbid=?", zbid)).doubleValue();
    }

    /**
     * Approves with comment 同意, using a token for the given account.
     */
    static JSONObject pass(String xmid, String user, String password) throws Exception {
        return getJson("/zbph/zgck/pass.do?comment=同意&ids=" + xmid, SysTestSupport.token(user, password));
    }

    @Test
    void workflowIssuesCertificateAndOutputs() throws Exception {
        String token = SysTestSupport.token();
        // Type 02 in 320106 draws on zgck-zb-2, leaving zgck-zb-1 to the other test.
        String xmid = postJson("/zbph/zgck/saveOrUpdate.do", token, project("占用出库流程一", "320106", "02")).getString("message");
        // Three passes by three accounts in order; only the last one prints its response on
        // failure.
        assertEquals("SUCCESS", pass(xmid, "xuanwu", "xuanwu123").getString("status"));
        assertEquals("SUCCESS", pass(xmid, "jiangning", "jiangning123").getString("status"));
        JSONObject last = pass(xmid, "admin", "admin123");
        assertEquals("SUCCESS", last.getString("status"), last.toJSONString());
        // After the last pass the state is p51, a QRD number is issued, and the 1.5 ha moves from
        // locked to used on zgck-zb-2.
        assertEquals("p51", one("select f_processstate from tb_zbph_zgck_xmxx where f_id=?", xmid));
        assertTrue(one("select f_bcgdxxqrdh from tb_zbph_zgck_xmxx where f_id=?", xmid).toString().startsWith("QRD"));
        assertEquals(1.5, sytj("f_gdmj_yy", "zgck-zb-2"), 1e-9);
        assertEquals(0.0, sytj("f_gdmj_sd", "zgck-zb-2"), 1e-9);

        // 等确认单任务结束，再取它存下的 PDF：编号、审核人为本次通过的，单列水田标为水田
        for (int i = 0; i < 60 && !"1".equals(String.valueOf(one("select f_status from tb_zbph_task_manage"
                + " where f_type='QRD' and f_param like ?", "%" + xmid + "%"))); i++) {
            // Polls the QRD task row once a second for up to 60 tries until f_status is 1. If it
            // never gets there, the download below still runs.
            Thread.sleep(1000);
        }
        // Downloads without a token, with isZip and isDelOld both false, and reads the raw bytes.
        byte[] pdf = java.net.http.HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(java.net.URI.create(
                WebProgram.BASE + "/zbph/zgck/downloadQrd.do?isZip=false&isDelOld=false&xmid=" + xmid)).build(),
                java.net.http.HttpResponse.BodyHandlers.ofByteArray()).body();
        try (org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.pdmodel.PDDocument.load(pdf)) {
            String text = new org.apache.pdfbox.text.PDFTextStripper().getText(doc);
            String qrdh = one("select f_bcgdxxqrdh from tb_zbph_zgck_xmxx where f_id=?", xmid).toString();
            // The PDF shows the number without its QRD prefix, hence substring(3).
            assertTrue(text.contains("编号：" + qrdh.substring(3)) && text.contains("审核人：南京市管理员"), text);
            // (?s) lets .* cross line breaks while matching the paddy row of 1.5 公顷.
            assertTrue(text.matches("(?s).*水田\\s+1\\.5\\s+公顷.*"), text);
        }

        // a finished project is taken back by the city alone, whose pass finished it
        JSONObject byCounty = getJson("/zbph/zgck/refuse.do?comment=退回&ids=" + xmid, SysTestSupport.token("xuanwu", "xuanwu123"));
        // A county account is refused with a message containing 无权.
        assertTrue(byCounty.getString("message").contains("无权"), byCounty.toJSONString());
        assertEquals("SUCCESS", getJson("/zbph/zgck/refuse.do?comment=退回&ids=" + xmid, token).getString("status"));
        // Sending the project back returns its state to p31.
        assertEquals("p31", one("select f_processstate from tb_zbph_zgck_xmxx where f_id=?", xmid));
    }
}
