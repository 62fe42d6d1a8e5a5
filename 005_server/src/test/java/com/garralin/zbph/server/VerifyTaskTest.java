/*
 * Posts one parcel to dataVerity.do and finds the VerifyTask row recorded under the returned id.
 * It then asks the analysis host on port 18020 for that task id, which shows the task was posted
 * there under the service name GDZBPH_CK.
 */
package com.garralin.zbph.server;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * Verification tasks: a data verification posts a rule task to the analysis service (stubs/servers/fxfw)
 * and records a VerifyTask in status 0 with the service's task id, for the scheduler to poll.
 */
class VerifyTaskTest {

    @BeforeAll
    static void start() throws Exception {
        WebProgram.start();
    }

    @Test
    void dataVerificationRecordsTheAnalysisTask() throws Exception {
        String token = SysTestSupport.token();
        // The body is a JSON list of one parcel, given in wkid 4490 as a longitude and latitude
        // square.
        JSONObject r = WorkflowTestSupport.postJson("/zbph/zgck/dataVerity.do", token, List.of(Map.of("dk_id", "1", "wkid", "4490",
                "wkt", "POLYGON((118.78 32.05, 118.79 32.05, 118.79 32.06, 118.78 32.06, 118.78 32.05))")));
        assertEquals("SUCCESS", r.getString("status"), r.toJSONString());
        String id = r.getString("data");
        // f_pid = f_id picks the top-level record; status 0 is the state the scheduler polls for.
        String taskId = WorkflowTestSupport.value("select f_taskid from tb_zbph_verify_task where f_id = ? and f_pid = f_id"
                + " and f_status = 0 and f_servicename = 'GDZBPH_CK'", id);
        assertNotNull(taskId, "VerifyTask " + id);
        // The host is queried directly, not through the web program, so the answer reflects what
        // the service itself stored.
        JSONObject remote = JSONObject.parseObject(HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create("http://127.0.0.1:18020/rest/task/findTaskById?taskId=" + taskId)).build(),
                HttpResponse.BodyHandlers.ofString()).body());
        assertEquals("GDZBPH_CK", remote.getJSONObject("Results").getString("serviceName"));
    }
}
