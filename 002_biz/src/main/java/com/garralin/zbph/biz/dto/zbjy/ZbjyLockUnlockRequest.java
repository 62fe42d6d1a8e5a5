/*
 * Mutable request carrier with Lombok-generated accessors; unlike ZbjyIndicatorParam it does not
 * implement Serializable.
 */
package com.garralin.zbph.biz.dto.zbjy;

import lombok.Data;

@Data
public class ZbjyLockUnlockRequest {
    private String operType;
    private String xzqdm;
    private String xzqmc;
    private Double gdsl;
    private Double zbgm0101;
    private Double zbgm0102;
    private Double zbgm0103;
    private Double stgm;
    private Double lscn;
    private String zblx;
    private String bz;
    /**
     * Kept as a String, so parsing it into a time is left to whoever reads it.
     */
    private String tstime;
}
