/*
 * Holds the area of one parcel that falls within one land class.
 */
package com.garralin.zbph.biz.dto.zgck;

import lombok.Data;

/**
 * 地块按地类分组的面积（公顷）
 */
@Data
public class DlbmGroupArea {
    private String id;                   // 地块ID
    private String dlbm;
    private String dlmc;
    private double area;
}
