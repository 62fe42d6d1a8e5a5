/*
 * Serializable data holder whose Lombok @Data generates accessors, equals, hashCode and toString;
 * every numeric field is a boxed Double and may be null.
 */
package com.garralin.zbph.biz.dto.zbjy;

import lombok.Data;

import java.io.Serializable;

@Data
public class ZbjyIndicatorParam implements Serializable {
    private String xzqdm;
    private String xzqmc;
    private String zblx;
    private Double zbgm;
    private Double zbgm0101;
    private Double zbgm0102;
    private Double zbgm0103;
    private Double stgm;
    private Double lscn;
    private String operType;
}
