/*
 * Checks that a 补充耕地验收 project, once walked through every workflow step, lands in the indicator
 * ledger with area, grade and capacity taken from its new-farmland plot. The test saves the
 * project with the default token and hands its id to complete. complete switches between the
 * county, county-reviewer and default tokens to move the project step by step. The test then reads
 * the verify task and the ledger row back with SQL.
 */
package com.garralin.zbph.server;

import static com.garralin.zbph.server.BcgdTestSupport.SQUARE;
import static com.garralin.zbph.server.BcgdTestSupport.getJson;
import static com.garralin.zbph.server.BcgdTestSupport.one;
import static com.garralin.zbph.server.BcgdTestSupport.postJson;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 补充耕地验收：数据查验发起查验任务；通过带入库监听的环节后，新增耕地按等别和产能进入指标库。
 */
class XfsbcgdYsTest {

    @BeforeAll
    static void start() throws Exception {
        WebProgram.start();
    }

    @Test
    void completionEntersTheLedger() throws Exception {
        String admin = SysTestSupport.token();
        JSONObject saved = postJson("/zbph/xfsbcgdys/saveOrUpdate.do", admin, JSON.parseObject(
                "{\"xmxx\":{\"f_xmmc\":\"验收测试一\",\"f_xmbh\":\"YS-TEST-1\",\"f_type\":\"Z\",\"f_ysrq\":\"2025-06-01\","
                        + "\"f_xmxzqdm\":\"320106\",\"f_xmxzqmc\":\"鼓楼区\"},\"xmfwList\":[{\"shape\":\"" + SQUARE + "\"}],"
                        + "\"xzgdfwList\":[{\"dkbh\":\"1\",\"dkmc\":\"一号地块\",\"dkmj\":1.2,\"dlbm\":\"水田\",\"tblx\":\"新增\","
                        + "\"gzqpjzldb\":\"8\",\"gzhpjzldb\":\"7\",\"xzgdmj\":1.0,\"xzstmj\":1.0,\"shape\":\"" + SQUARE + "\"}]}"));
        assertEquals("SUCCESS", saved.getString("status"), saved.toJSONString());
        String xmid = saved.getString("message");
        // The region name is copied onto the range rows at save time, before any workflow step has
        // run.
        assertEquals("鼓楼区", one("select xzqmc from tb_zbph_bcgdys_xmfw where f_xmid=?", xmid));
        JSONObject last = complete(xmid);
        assertEquals("SUCCESS", last.getString("status"), last.toJSONString());
        // The task type is YS here, not the CY of the 预检 module, even though the step was started
        // with the cy tag.
        assertEquals("YS", one("select f_type from tb_zbph_verify_task where f_pid=?", xmid));
        // The area 1.0 comes from xzgdmj and not from dkmj 1.2.
        assertEquals(1.0, ((Number) one("select f_gdmj from tb_zbph_zbk_rkmx where f_xmbh='YS-TEST-1'")).doubleValue(), 1e-9);
        // The grade 7 is gzhpjzldb, the grade after the work, not gzqpjzldb 8.
        assertEquals(7.0, ((Number) one("select f_gddb from tb_zbph_zbk_rkmx where f_xmbh='YS-TEST-1'")).doubleValue(), 1e-9);
        // 12000 is the capacity the server derives for 1.0 of new land at grade 7; the test fixes
        // this result without restating how it is computed.
        assertEquals(12000.0, ((Number) one("select f_cnzb from tb_zbph_zbk_rkmx where f_xmbh='YS-TEST-1'")).doubleValue(), 1e-9);
    }

    /**
     * Walks a project through the seeded model: the county submits it for data verification ({"type":"cy"}),
     * force-passes the steps the scheduler and the field check would pass (p01, p03, p05), the county reviewer
     * passes p2; returns the answer to the city's pass (p3, ledger entry).
     */
    static JSONObject complete(String xmid) throws Exception {
        String county = SysTestSupport.token("xuanwu", "xuanwu123");
        // The tag is URL-encoded because its braces and quotes cannot go raw into the query
        // string.
        String cy = URLEncoder.encode("{\"type\":\"cy\"}", StandardCharsets.UTF_8);
        assertEquals("SUCCESS", getJson("/zbph/xfsbcgdys/pass.do?comment=数据查验&tag=" + cy + "&ids=" + xmid, county).getString("status"));
        // Three force-passes, one for each of p01, p03 and p05; if the seeded model has a
        // different number of such steps, this loop no longer lands on p2.
        for (int i = 0; i < 3; i++) {
            assertEquals("SUCCESS", getJson("/zbph/xfsbcgdys/forcePass.do?comment=通过&ids=" + xmid, county).getString("status"));
        }
        // This pass uses the county reviewer's own login, because this step belongs to that role.
        assertEquals("SUCCESS", getJson("/zbph/xfsbcgdys/pass.do?comment=同意&ids=" + xmid,
                SysTestSupport.token("xuanwush", "xuanwush123")).getString("status"));
        // The answer is returned rather than asserted, because the caller checks this final step,
        // the one that writes the ledger.
        return getJson("/zbph/xfsbcgdys/pass.do?comment=同意&ids=" + xmid, SysTestSupport.token());
    }
}
