/*
 * Spring service wrapping StringRedisTemplate for string get, set with expiry, delete, key pattern
 * lookup, remaining-time lookup and flushing the current database. Every method goes straight to
 * Redis with no local state.
 */
package com.garralin.zbph.sys.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Redis 字符串缓存的存取、删除与清空
 */
@Service
public class RedisService {
    @Autowired
    StringRedisTemplate stringRedisTemplate;

    public String get(String key) {
        return stringRedisTemplate.opsForValue().get(key);
    }

    /** 写入并设置过期时间（秒） */
    public void set(String key, String value, long seconds) {
        // Stores the value and its expiry in one call, so the key never exists without a timeout.
        stringRedisTemplate.opsForValue().set(key, value, seconds, TimeUnit.SECONDS);
    }

    public void del(String key) {
        stringRedisTemplate.delete(key);
    }

    /**
     * Uses the Redis KEYS command, which matches the pattern against the whole keyspace of the
     * current database.
     */
    public Set<String> keys(String pattern) {
        return stringRedisTemplate.keys(pattern);
    }

    /** 剩余有效时间（秒）：-1 表示永不过期，-2 表示不存在 */
    public long ttl(String key) {
        Long ttl = stringRedisTemplate.getExpire(key, TimeUnit.SECONDS);
        // getExpire can return null, and that null is reported as -2, the same value as a missing
        // key.
        return ttl == null ? -2 : ttl;
    }

    /** 清空当前 Redis 库 */
    public void clearAll() {
        stringRedisTemplate.execute((RedisConnection connection) -> {
            // flushDb removes every key in the selected database, including keys not written
            // through this service.
            connection.flushDb();
            return null;
        });
    }
}
