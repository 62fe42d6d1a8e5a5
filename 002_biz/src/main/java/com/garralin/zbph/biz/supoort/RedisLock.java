package com.garralin.zbph.biz.supoort;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.stereotype.Component;

/**
 * 基于 Redis SET NX 的简单互斥锁（键到期自动释放）；解锁只删除本线程加上的锁
 */
@Component
public class RedisLock {

    /** 键的值仍是本次加锁的值时才删除 */
    private static final DefaultRedisScript<Long> UNLOCK = new DefaultRedisScript<>(
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end", Long.class);

    /** 本线程持有的锁：键 -> 加锁时写入的值 */
    private final ThreadLocal<Map<String, String>> held = ThreadLocal.withInitial(HashMap::new);

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    /**
     * 尝试加锁
     *
     * @param key     锁键
     * @param value   锁值
     * @param seconds 锁的有效时间（秒）
     * @return 是否获得锁
     */
    public boolean tryLock(String key, String value, long seconds) {
        String token = (value == null ? "" : value) + ":" + UUID.randomUUID();
        Boolean ok = stringRedisTemplate.opsForValue().setIfAbsent(key, token, seconds, TimeUnit.SECONDS);
        if (Boolean.TRUE.equals(ok)) {
            held.get().put(key, token);
        }
        return Boolean.TRUE.equals(ok);
    }

    public void unlock(String key) {
        String token = held.get().remove(key);
        if (token != null) {
            stringRedisTemplate.execute(UNLOCK, Collections.singletonList(key), token);
        }
    }
}
