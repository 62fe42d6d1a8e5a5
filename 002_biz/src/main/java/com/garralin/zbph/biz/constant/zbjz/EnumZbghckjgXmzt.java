/*
 * Pairs each filing status with its stored code, "0" or "1", and its Chinese display label;
 * toValue gives the code and toName gives the label.
 */
package com.garralin.zbph.biz.constant.zbjz;

/**
 * @Description: 规划检测-空间规划现状检测结果-项目状态
 */
public enum EnumZbghckjgXmzt {

    /**
     * 未备案
     */
    WEIBAAN("0","未备案"),
    /**
     * 已备案
     */
    YIBAAN("1","已备案");

    private final String Value;

    private final String Name;

    EnumZbghckjgXmzt(String value,String name) {
        this.Value = value;
        this.Name = name;
    }

    public String toValue() { return Value; }

    public String toName() { return  Name; }
}
