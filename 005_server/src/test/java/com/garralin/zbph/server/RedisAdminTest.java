package com.garralin.zbph.server;

import com.alibaba.fastjson.JSON;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 15: /redis lists the keys and deletes one. */
class RedisAdminTest {

    @BeforeAll
    static void start() throws Exception {
        WebProgram.start();
    }

    @Test
    void listsKeysAndClearsOne() throws Exception {
        String token = SysTestSupport.token();
        SysTestSupport.redis().set("h2-redis-admin", "x");
        assertTrue(JSON.parseObject(SysTestSupport.get("/redis/getAllKeys", token).body()).getJSONArray("data")
                .contains("h2-redis-admin"));
        assertEquals("SUCCESS", JSON.parseObject(SysTestSupport.get("/redis/clearByKey/h2-redis-admin", token).body())
                .getString("status"));
        assertNull(SysTestSupport.redis().get("h2-redis-admin"));
        assertFalse(JSON.parseObject(SysTestSupport.get("/redis/getAllKeys", token).body()).getJSONArray("data")
                .contains("h2-redis-admin"));
    }
}
