package com.garralin.zbph.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The filter and sort syntax (Q_field_S|N_EQ|IN|LK|NE|NOTIN, SORT_field_ASC|DESC) on a JPA-backed list (/zbph/task). */
class QueryFilterTest {

    private static String token;

    @BeforeAll
    static void start() throws Exception {
        WebProgram.start();
        token = SysTestSupport.token();
        for (String type : new String[]{"h2-qa", "h2-qb"}) {
            CoreTestSupport.postJson("/zbph/task/createByJson.do", token,
                    "{\"type\":\"" + type + "\",\"classPath\":\"com.garralin.zbph.NoSuchExecutor\"}");
        }
    }

    private static JSONObject list(String filter, String sort) throws Exception {
        return JSON.parseObject(SysTestSupport.get("/zbph/task/listPage.json?page=1&size=10&filterParam="
                + URLEncoder.encode(filter, StandardCharsets.UTF_8) + "&sortParam=" + sort, token).body());
    }

    @Test
    void conditionsCombineAndSortApplies() throws Exception {
        JSONObject ne = list("Q_type_S_IN=h2-qa,h2-qb;Q_type_S_NE=h2-qa;Q_status_N_NE=12345", "");
        assertEquals(1, ne.getIntValue("total"), ne.toString());
        assertEquals("h2-qb", ne.getJSONArray("rows").getJSONObject(0).getString("type"));
        assertEquals("h2-qa", list("Q_type_S_LK=h2-q;Q_type_S_NOTIN=h2-qb", "").getJSONArray("rows").getJSONObject(0).getString("type"));
        JSONObject sorted = list("Q_type_S_LK=h2-q", "SORT_type_DESC");
        assertEquals(2, sorted.getIntValue("total"));
        assertEquals("h2-qb", sorted.getJSONArray("rows").getJSONObject(0).getString("type"));
        assertEquals("h2-qa", list("Q_type_S_LK=h2-q", "SORT_type_ASC").getJSONArray("rows").getJSONObject(0).getString("type"));
    }

    @Test
    void unknownTypeOrOperatorIsRefused() throws Exception {
        JSONObject type = list("Q_type_X_EQ=1", "");
        assertEquals("FAILURE", type.getString("status"));
        assertTrue(type.getString("message").contains("不支持的查询参数类型"), type.toString());
        assertTrue(list("Q_type_S_GT=1", "").getString("message").contains("不支持的查询操作"));
    }
}
