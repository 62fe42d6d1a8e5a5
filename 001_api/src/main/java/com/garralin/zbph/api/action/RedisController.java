/*
 * Serves GET endpoints under /redis that clear all cached entries, delete a single key, or list
 * keys. Each handler calls RedisService directly and builds its response without catching
 * exceptions, so a failure in the service is not turned into a failure response here.
 */
package com.garralin.zbph.api.action;

import com.garralin.base.dto.BaseObjectResponse;
import com.garralin.base.dto.BaseResponse;
import com.garralin.zbph.sys.service.RedisService;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/redis")
public class RedisController {
    @Autowired
    private RedisService redisService;

    @GetMapping("/clearAll")
    public BaseResponse clearAll() {
        redisService.clearAll();
        return BaseResponse.buildSuccessResponse("已清除");
    }

    @GetMapping("/clearByKey/{key}")
    public BaseResponse clearByKey(@PathVariable String key) {
        // The key comes from one path segment, so a key that contains a slash cannot be addressed
        // through this mapping.
        redisService.del(key);
        return BaseResponse.buildSuccessResponse("已清除"+key);
    }

    @GetMapping("/getAllKeys")
    public BaseResponse getAllKeys() {
        BaseObjectResponse response = new BaseObjectResponse();
        // The pattern "*" matches every key, and the resulting set is returned as the response
        // data.
        Set<String> keys = redisService.keys("*");
        response.setData(keys);
        return response;
    }
}
