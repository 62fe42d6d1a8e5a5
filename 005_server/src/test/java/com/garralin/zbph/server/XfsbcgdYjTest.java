/*
 * Drives the 补充耕地预检 endpoints against the started server in one test whose steps depend on each
 * other. Save returns the new record's id in the message field, and every later call (detail,
 * list, data verification, delete) uses that id. Direct SQL reads check what each call left in the
 * tables.
 */
package com.garralin.zbph.server;

import static com.garralin.zbph.server.BcgdTestSupport.SQUARE;
import static com.garralin.zbph.server.BcgdTestSupport.getJson;
import static com.garralin.zbph.server.BcgdTestSupport.one;
import static com.garralin.zbph.server.BcgdTestSupport.postJson;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 补充耕地预检：保存（编号 YJ…）、读取、列表、发起数据查验（查验任务交给分析服务）、删除。
 */
class XfsbcgdYjTest {

    /**
     * Runs once before the tests of this class, so the server is up before the first request.
     */
    @BeforeAll
    static void start() throws Exception {
        WebProgram.start();
    }

    @Test
    void saveVerifyDelete() throws Exception {
        String token = SysTestSupport.token();
        // The body has the project info under xmxx, one range shape and one new-farmland plot, so
        // the detail and delete checks below each expect exactly one plot row.
        JSONObject saved = postJson("/zbph/xfsbcgdyj/saveOrUpdate.do", token, JSON.parseObject(
                "{\"xmxx\":{\"name\":\"预检测试一\",\"xmnf\":\"2025-05-01\"},"
                        + "\"xmfwList\":[{\"shape\":\"" + SQUARE + "\"}],"
                        + "\"xzgdfwList\":[{\"dkbh\":\"1\",\"dkmj\":1.0,\"shape\":\"" + SQUARE + "\"}]}"));
        assertEquals("SUCCESS", saved.getString("status"), saved.toJSONString());
        String id = saved.getString("message");
        // The generated number is checked only by its prefix, so whatever follows it may differ
        // between runs.
        assertTrue(one("select f_yjbh from tb_zbph_bcgdyj_xmxx where f_id=?", id).toString().startsWith("YJ320100"));

        JSONObject detail = getJson("/zbph/xfsbcgdyj/detail.json?xmid=" + id, token).getJSONObject("data");
        assertEquals(1, detail.getJSONArray("xzgdfwList").size());
        // The filter 预检测试 is only part of the saved name and still finds it; the total of one
        // holds only while no other record matching the filter is in the database.
        assertEquals(1, getJson("/zbph/xfsbcgdyj/listPage.json?page=1&rows=10&name=预检测试", token).getIntValue("total"));

        // Data verification only records a task of type CY for the project, and the project's
        // status stays 0.
        assertEquals("SUCCESS", getJson("/zbph/xfsbcgdyj/dataVerify.do?ids=" + id, token).getString("status"));
        assertEquals("CY", one("select f_type from tb_zbph_verify_task where f_pid=?", id));
        assertEquals(0, one("select f_status from tb_zbph_bcgdyj_xmxx where f_id=?", id));

        // Delete takes a form post, not JSON; the count below shows the plot rows are removed
        // along with the project row.
        assertTrue(SysTestSupport.postForm("/zbph/xfsbcgdyj/delete.do", token, Map.of("xmid", id)).body().contains("SUCCESS"));
        assertNull(one("select f_id from tb_zbph_bcgdyj_xmxx where f_id=?", id));
        assertEquals(0L, one("select count(*) from tb_zbph_bcgdyj_xzgdfw where f_xmid=?", id));
    }
}
