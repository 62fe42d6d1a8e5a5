/*
 * Parameters for the background confirmation-sheet task: executor class, task type, target project
 * ids and sheet type.
 */
package com.garralin.zbph.biz.dto.zgck;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 确认单生成后台任务参数
 */
@Data
public class QrdTaskParam {
    private String classPath;
    private String type;
    private List<String> xmids;
    private String qrdType;

    /**
     * Round-trips the map through JSON text with fastjson.
     */
    public static <T> T convertFromMap(Map map, Class<T> clazz) {
        return JSON.parseObject(JSON.toJSONString(map), clazz);
    }
}
