package com.garralin.zbph.sys.support;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.List;

/**
 * 对象与 JSON 文本互转
 */
public class JsonUtils {

    public static String objectToJson(Object obj) {
        return JSON.toJSONString(obj, SerializerFeature.IgnoreNonFieldGetter); // derived getters (ProcessStep#getRefusedStates …) have no field to read back into
    }

    public static <T> List<T> jsonToList(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }
}
