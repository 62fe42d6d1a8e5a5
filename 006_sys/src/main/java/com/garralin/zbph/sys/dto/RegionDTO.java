/*
 * Serialisable transfer object for one region's identity and level, its boundary as WKT and
 * GeoJSON text, its area and a centre point.
 */
package com.garralin.zbph.sys.dto;

import lombok.Data;

import java.io.Serializable;

/**
 * 行政区边界（WKT、GeoJSON、面积、中心点）
 */
@Data
public class RegionDTO implements Serializable {
    private String name;
    private String code;
    private String pcode;
    private Integer level;
    private String wkt;
    private String geoJson;
    private Double area;
    private Double centerX;
    private Double centerY;
}
