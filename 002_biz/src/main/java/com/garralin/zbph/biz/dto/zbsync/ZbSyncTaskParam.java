/*
 * Task parameters for a call forwarded across the network exchange: target path, request body,
 * executor class, type and swap flag.
 */
package com.garralin.zbph.biz.dto.zbsync;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import lombok.Data;

/**
 * 内外网交换时部接口调用的任务参数：接口路径与请求体，由另一侧的任务执行 createHttp。
 */
@Data
public class ZbSyncTaskParam {
    private String path;
    private JSONObject jsonObject;
    private String classPath;
    private String type;
    /**
     * Boxed, so an absent flag stays null. BaseTaskManageServiceImpl.run reads isSwap from the raw
     * map and swaps only on true.
     */
    private Boolean isSwap;

    public static <T> T convertFromMap(Map map, Class<T> clazz) {
        return JSON.parseObject(JSON.toJSONString(map), clazz);
    }
}
