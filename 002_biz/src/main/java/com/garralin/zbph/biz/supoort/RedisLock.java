package com.garralin.zbph.biz.supoort;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 基于 Redis SET NX 的简单互斥锁（键到期自动释放）
 */
@Component
public class RedisLock {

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
        Boolean ok = stringRedisTemplate.opsForValue().setIfAbsent(key, value == null ? "" : value, seconds, TimeUnit.SECONDS);
        return Boolean.TRUE.equals(ok);
    }

    public void unlock(String key) {
        stringRedisTemplate.delete(key);
    }
}
