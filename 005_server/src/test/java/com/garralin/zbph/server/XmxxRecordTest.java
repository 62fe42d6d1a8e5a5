/*
 * Exercises the shared project-record endpoints through the 核减 module at HJ. The first test is one
 * chained flow from save to delete: it saves as the county user, takes the id from the message,
 * and reads the serial number and region name back with SQL. The read, list, total, stat and
 * delete calls then all filter on that id. The second test saves while a lock is already held in
 * Redis.
 */
package com.garralin.zbph.server;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Project-record endpoints (BaseXmxxController) through the 核减 records: save with serial number and
 * region name, read, list, stat, total, delete, and the save lock.
 */
class XmxxRecordTest {

    private static final String HJ = "/zbph/zbtj/zbhj";

    @BeforeAll
    static void start() throws Exception {
        WebProgram.start();
    }

    @Test
    void recordIsSavedNumberedListedCountedAndDeleted() throws Exception {
        String token = SysTestSupport.token("xuanwu", "xuanwu123");
        JSONObject saved = WorkflowTestSupport.postJson(HJ + "/saveOrUpdate.do", token,
                Map.of("xmxx", Map.of("f_xmmc", "记录测试", "f_xmbh", "HJ-TEST-1", "f_processgroup", "ZBHJ", "f_zbgm", 2.5), "hjmx", List.of()));
        assertEquals("SUCCESS", saved.getString("status"), saved.toJSONString());
        String xmid = saved.getString("message");
        String lsh = WorkflowTestSupport.value("select f_lsh from tb_zbph_zbtj_zbhj where f_id = ?", xmid);
        // HJ, the region code 320102 and today's yyMMdd make 2 + 6 + 6 = 14 characters; the length
        // check of 20 leaves six more after the date.
        assertTrue(lsh.startsWith("HJ320102" + new SimpleDateFormat("yyMMdd").format(new Date())), lsh);
        assertEquals(20, lsh.length(), lsh);
        // The region name is the city and county names joined with a dot, taken from the saving
        // user's region rather than from the request body.
        assertEquals("南京市.玄武区", WorkflowTestSupport.value("select f_xzqmc from tb_zbph_zbtj_zbhj where f_id = ?", xmid));

        assertEquals(xmid, WorkflowTestSupport.getJson(HJ + "/detail.json?xmid=" + xmid, token)
                .getJSONObject("data").getJSONObject("xmxx").getString("f_id"));
        // Q_f_id_S_EQ=<id>, with the equals sign encoded as %3D, limits list, total and stat to
        // the one saved record.
        String filter = "filterParam=Q_f_id_S_EQ%3D" + xmid;
        assertEquals(1, WorkflowTestSupport.getJson(HJ + "/listPage.json?" + filter, token).getIntValue("total"));
        assertEquals(1, WorkflowTestSupport.getJson(HJ + "/total.json?" + filter, token).getIntValue("data"));
        // Sums f_zbgm grouped by f_xzqdm; with a single record the sum is its own 2.5, so finding
        // that text in the data is enough.
        JSONObject stat = WorkflowTestSupport.getJson(HJ + "/stat.json?" + filter
                + "&statFields=f_zbgm&statMethods=sum&groupFields=f_xzqdm", token);
        assertTrue(stat.getJSONArray("data").toJSONString().contains("2.5"), stat.toJSONString());

        // Delete answers with a success message rather than a status, and the SQL read after it
        // shows the row is gone.
        assertEquals("删除成功", WorkflowTestSupport.getJson(HJ + "/delete.do?xmid=" + xmid, token).getString("message"));
        assertNull(WorkflowTestSupport.value("select f_id from tb_zbph_zbtj_zbhj where f_id = ?", xmid));
    }

    @Test
    void saveWaitsForTheLockAnotherRequestHolds() throws Exception {
        String token = SysTestSupport.token("xuanwu", "xuanwu123");
        // The hash key is built from the process group ZBHJ and the project name 并发测试 used in the
        // save below, with a field naming a holder other than this server.
        SysTestSupport.redis().hset("RLOCK_ZBHJ_并发测试", "another-instance:1", "1");
        try {
            JSONObject saved = WorkflowTestSupport.postJson(HJ + "/saveOrUpdate.do", token,
                    Map.of("xmxx", Map.of("f_xmmc", "并发测试", "f_processgroup", "ZBHJ"), "hjmx", List.of()));
            // The save answers with the busy message instead of saving while that key exists.
            assertEquals("正在处理中，请勿重复提交！", saved.getString("message"));
        } finally {
            // Deleting the key in finally keeps a failed assertion from leaving the lock in place
            // for later saves with the same name.
            SysTestSupport.redis().del("RLOCK_ZBHJ_并发测试");
        }
    }
}
