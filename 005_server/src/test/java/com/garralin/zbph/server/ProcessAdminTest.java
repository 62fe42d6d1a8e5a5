package com.garralin.zbph.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/** Jobs 11 and 12: /processAdmin keeps process groups and models (with their steps) and lists the dictionaries. */
class ProcessAdminTest {

    private static String token;

    @BeforeAll
    static void start() throws Exception {
        WebProgram.start();
        token = SysTestSupport.token();
    }

    private static JSONObject post(String path, String json) throws Exception {
        return JSON.parseObject(CoreTestSupport.postJson(path, token, json).body());
    }

    @Test
    void groupAndModelWithStepsAreSavedEnabledAndRead() throws Exception {
        JSONObject group = post("/processAdmin/groups/save.json", "{\"code\":\"H2TEST\",\"name\":\"测试分组\"}");
        assertEquals("保存成功", group.getString("message"), group.toString());
        assertEquals("分组编码已存在", post("/processAdmin/groups/save.json", "{\"code\":\"H2TEST\",\"name\":\"重复\"}").getString("message"));

        String steps = "[{\"processState\":\"p0\",\"processStateStr\":\"拟件\",\"relatedRoles\":[\"xjsh\"],"
                + "\"nextState\":{\"pass\":\"p1\"},\"extInfo\":{\"form\":\"xm\"}},"
                + "{\"processState\":\"p1\",\"processStateStr\":\"审核\",\"relatedRoles\":[\"sjsh\"],"
                + "\"refusedState\":\"p21\",\"refusedStateStr\":\"退回\"}]";
        String id = post("/processAdmin/models/save.json",
                "{\"name\":\"测试流程\",\"group\":\"H2TEST\",\"enable\":0,\"steps\":" + steps + "}").getString("data");
        assertNotNull(id);
        post("/processAdmin/models/save.json",
                "{\"id\":\"" + id + "\",\"name\":\"测试流程\",\"group\":\"H2TEST\",\"enable\":1,\"steps\":" + steps + "}");

        JSONArray models = JSON.parseObject(SysTestSupport.get("/processAdmin/models.json?group=H2TEST", token).body()).getJSONArray("data");
        assertEquals(1, models.size());
        JSONObject model = JSON.parseObject(SysTestSupport.get("/processAdmin/models/" + id + ".json", token).body()).getJSONObject("data");
        assertEquals(1, model.getIntValue("enable"));
        JSONObject first = model.getJSONArray("steps").getJSONObject(0);
        assertEquals("p1", first.getJSONObject("nextState").getString("pass"));
        assertEquals("xm", JSON.parseObject(first.getString("extInfo")).getString("form"));

        assertEquals("该分组下存在关联的流程模型，无法删除", JSON.parseObject(CoreTestSupport.delete(
                "/processAdmin/groups/" + JSON.parseObject(SysTestSupport.get("/processAdmin/groups.json", token).body())
                        .getJSONArray("data").stream().map(o -> (JSONObject) o).filter(g -> "H2TEST".equals(g.getString("code")))
                        .findFirst().orElseThrow().getString("id") + ".json", token).body()).getString("message"));
    }

    @Test
    void dictionariesAndListenersAreListed() throws Exception {
        for (String path : new String[]{"dict/processState", "dict/checkState", "dict/role", "taskListeners"}) {
            JSONObject body = JSON.parseObject(SysTestSupport.get("/processAdmin/" + path + ".json", token).body());
            assertEquals("SUCCESS", body.getString("status"), path + " " + body);
            assertNotNull(body.getJSONArray("data"), path);
        }
    }
}
