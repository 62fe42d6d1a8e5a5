/*
 * Request to build a statistics table of a given type from an analysis result.
 */
package com.garralin.zbph.biz.dto.base;

import lombok.Data;

/**
 * 分析结果统计请求
 */
@Data
public class TaskStatDTO {

    private String serviceName;

    /**
     * 分析结果
     */
    private Object result;

    /**
     * 统计表类型
     */
    private String tableType;
}
