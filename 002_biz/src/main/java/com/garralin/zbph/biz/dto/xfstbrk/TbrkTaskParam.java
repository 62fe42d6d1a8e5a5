/*
 * Parameters of the background parcel-import task. classPath defaults to the executing service
 * class, which BaseTaskManageServiceImpl resolves as a Spring bean.
 */
package com.garralin.zbph.biz.dto.xfstbrk;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import lombok.Data;

/**
 * 图斑入库后台任务参数
 */
@Data
public class TbrkTaskParam {
    /**
     * 执行任务的服务类
     */
    private String classPath = "com.garralin.zbph.biz.service.xfstbrk.impl.ZbkTbrkTaskExecuteServiceImpl";
    private String type;
    private String processGroup;
    private String filePath;

    /**
     * Writes the map to JSON text and parses it back with fastjson, so map keys land on the
     * target's properties by name.
     */
    public static <T> T convertFromMap(Map map, Class<T> clazz) {
        return JSON.parseObject(JSON.toJSONString(map), clazz);
    }

    public static <T> T convertFromString(String param, Class<T> clazz) {
        return JSON.parseObject(param, clazz);
    }
}
