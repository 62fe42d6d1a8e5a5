package com.garralin.zbph.server;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Background tasks (/zbph/task): a task is stored, its executor (named by classPath) runs on the task
 * queue and the task ends SUCCESS or FAILED with its result downloadable.
 */
class BaseTaskTest {

    @BeforeAll
    static void start() throws Exception {
        WebProgram.start();
    }

    @Test
    void taskWithUnknownExecutorFailsAndItsMessageDownloads() throws Exception {
        String token = SysTestSupport.token();
        JSONObject created = WorkflowTestSupport.postJson("/zbph/task/createByJson.do", token,
                Map.of("type", "no-executor", "classPath", "com.garralin.zbph.NoSuchExecutor"));
        assertEquals("任务创建成功！", created.getString("message"));

        JSONObject task = null;
        for (int i = 0; i < 50 && (task == null || task.getIntValue("status") == 99 || task.getIntValue("status") == 0); i++) {
            Thread.sleep(200);
            JSONObject page = WorkflowTestSupport.getJson(
                    "/zbph/task/listPage.json?filterParam=Q_type_S_EQ%3Dno-executor&page=1&size=10", token);
            task = page.getJSONArray("rows").isEmpty() ? null : page.getJSONArray("rows").getJSONObject(0);
        }
        assertEquals(-1, task.getIntValue("status"), "FAILED");
        assertEquals("1", task.getString("userId"), "the signed-in user's task");
        String id = task.getString("id");
        String msg = WorkflowTestSupport.getJson("/zbph/task/detail.json?id=" + id, token)
                .getJSONObject("data").getString("msg");
        assertTrue(msg.contains("NoSuchExecutor"), msg);

        HttpResponse<String> download = SysTestSupport.get("/zbph/task/download.do?taskId=" + id, null);
        assertTrue(download.headers().firstValue("Content-Disposition").orElse("").contains("attachment"));
        assertEquals(msg, download.body());
        assertEquals("-1", WorkflowTestSupport.value("select f_status from tb_zbph_task_manage where f_id = ?", id));
    }
}
