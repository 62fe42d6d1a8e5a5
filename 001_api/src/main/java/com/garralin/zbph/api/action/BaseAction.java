/*
 * Resolves a caller token from the request parameter or header, then looks it up in Redis to get a
 * user id.
 */
package com.garralin.zbph.api.action;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.redis.core.RedisTemplate;

public class BaseAction {

    public String getToken(HttpServletRequest request){
        String token =  request.getParameter("token");
        // Blank parameters fall back to the access_token header.
        if(StringUtils.isBlank(token)){
            token = request.getHeader("access_token");
        }
        return token;
    }

    public String getUserId(HttpServletRequest request, RedisTemplate redisTemplate){
        String token = getToken(request);
        if(token == null){
            return null;
        }
        // The token itself is the key; absent keys give null.
        Object res =  redisTemplate.opsForValue().get(token);
        if(res!= null){
            return res.toString();
        }
        return null;
    }


}
