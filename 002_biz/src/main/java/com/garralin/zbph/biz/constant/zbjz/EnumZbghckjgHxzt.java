/*
 * Pairs each write-off status with its stored code, "0" or "1", and its Chinese display label;
 * toValue gives the code and toName gives the label.
 */
package com.garralin.zbph.biz.constant.zbjz;

/**
 * @Description: 规划检测-空间规划现状检测结果-核销状态
 */
public enum EnumZbghckjgHxzt {

    /**
     * 未核销
     */
    WEIHEXIAO("0","未核销"),
    /**
     * 已核销
     */
    YIHEXIAO("1","已核销");

    private final String Value;

    private final String Name;

    EnumZbghckjgHxzt(String value,String name) {
        this.Value = value;
        this.Name = name;
    }

    public String toValue() { return Value; }

    public String toName() { return  Name; }
}
