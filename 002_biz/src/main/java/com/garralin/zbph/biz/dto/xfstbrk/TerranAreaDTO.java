/*
 * Parcel id and ellipsoidal area read from the analysis service's reply.
 */
package com.garralin.zbph.biz.dto.xfstbrk;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

/**
 * 分析服务返回的椭球面积（平方米）
 */
@Data
public class TerranAreaDTO {
    @JSONField(name = "DK_ID")
    private String DK_ID;
    @JSONField(name = "DK_MJ")
    private Double DK_MJ;
}
