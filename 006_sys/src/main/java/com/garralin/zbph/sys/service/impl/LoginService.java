/*
 * Keeps short-lived login values in Redis. logOut cuts an existing token key's remaining life to
 * five seconds instead of deleting it. Captcha text is stored and read back under the session id
 * plus a fixed suffix, and expires after three minutes.
 */
package com.garralin.zbph.sys.service.impl;

import com.garralin.zbph.sys.service.BaseService;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(
        rollbackFor = {Exception.class}
)
public class LoginService extends BaseService {

    @Autowired
    RedisTemplate<String, String> redisTemplate;

    public LoginService() {
    }

    public void logOut(String token) {
        if (redisTemplate.hasKey(token)) {
            redisTemplate.expire(token, 5, TimeUnit.SECONDS);
        }
    }


    public void storeCaptcha(String sessionId, String captchaText) {
        String key = sessionId + "-captchaText";
        redisTemplate.opsForValue().set(key, captchaText, 3, TimeUnit.MINUTES);
    }

    // Returns null when nothing was stored for this session or the three-minute entry has already
    // expired.
    public String queryCaptcha(String sessionId) {
        String key = sessionId + "-captchaText";
        return redisTemplate.opsForValue().get(key);
    }

}
