/*
 * Spring component whose setter injection copies the container's RedisTemplate into a static
 * field, so static code can reach Redis; the field stays null until this bean is created.
 */
package com.garralin.zbph.biz.supoort;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class JwtUtil {

    public static RedisTemplate<String, Object> redisTemplate;

    @Autowired
    public void setRedisTemplate(RedisTemplate<String, Object> redisTemplate) {
        JwtUtil.redisTemplate = redisTemplate;
    }

}
