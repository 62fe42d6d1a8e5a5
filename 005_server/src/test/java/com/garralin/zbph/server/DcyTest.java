package com.garralin.zbph.server;

import static com.garralin.zbph.server.BcgdTestSupport.exec;
import static com.garralin.zbph.server.BcgdTestSupport.getJson;
import static com.garralin.zbph.server.BcgdTestSupport.one;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 调查云通知外业成果已同步：该项目该阶段的外业核查记录标为已通知；没有外业任务的项目返回提示。
 */
class DcyTest {

    @BeforeAll
    static void start() throws Exception {
        WebProgram.start();
    }

    @Test
    void noticeMarksTheProjectsFieldChecks() throws Exception {
        exec("insert into tb_zbph_out_check_gty (f_id, f_yxxmbh, f_xmjd, f_state, f_source) values"
                + " ('dcy-1', 'P32010020250001', 'LX', 1, 'gty'), ('dcy-2', 'P32010020250001', 'YS', 1, 'gty')");
        // 调查云不带用户令牌调用
        JSONObject ok = getJson("/dcyun/noticeZbphSyncResult?xmid=P32010020250001&xmjd=LX", null);
        assertEquals(200, ok.getIntValue("code"), ok.toJSONString());
        assertEquals(21, one("select f_state from tb_zbph_out_check_gty where f_id='dcy-1'"));
        assertEquals(1, one("select f_state from tb_zbph_out_check_gty where f_id='dcy-2'"));

        JSONObject unknown = getJson("/dcyun/noticeZbphSyncResult?xmid=NONE&xmjd=LX", null);
        assertEquals(500, unknown.getIntValue("code"));
        assertEquals("根据项目编号未获取到外业任务", unknown.getString("msg"));
    }
}
