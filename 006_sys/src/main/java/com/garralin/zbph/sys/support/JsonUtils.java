package com.garralin.zbph.sys.support;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 对象与 JSON 文本互转
 */
public class JsonUtils {

    public static String objectToJson(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static <T> List<T> jsonToList(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }
}
