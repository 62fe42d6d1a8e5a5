/*
 * Carries the result of parsing an uploaded graphics file: the parsed map plus the file name,
 * suffix and storage path.
 */
package com.garralin.zbph.biz.dto.base;

import lombok.Data;

import java.util.Map;

/**
 * 图形文件解析结果
 */
@Data
public class GraphicAnalysisDTO {

    /**
     * 解析出的图形（geometries）及坐标系等描述
     */
    private Map geoJsonMap;

    private String fileName;

    //文件类型（后缀）
    private String fileType;

    //存储路径（相对上传目录）
    private String createPath;
}
