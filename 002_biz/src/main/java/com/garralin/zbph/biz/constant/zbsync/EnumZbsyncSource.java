/*
 * Names the two network sides that index synchronization runs between, inner and outer; each
 * constant's type string equals its own name.
 */
package com.garralin.zbph.biz.constant.zbsync;

/**
 * @Description: 指标系统版本
 * 内网项目的指标同步作用于外网系统，外网的指标同步作用于内网系统
 **/
public enum EnumZbsyncSource {
    /**
     * 内网
     **/
    inner("inner"),
    /**
     * 外网
     **/
    outer("outer");

    public String type;

    EnumZbsyncSource(String type) {
        this.type = type;
    }
}
