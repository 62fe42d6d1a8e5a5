/*
 * Pairs each unhook status with its stored code, "0" or "1", and its Chinese display label;
 * toValue gives the code and toName gives the label.
 */
package com.garralin.zbph.biz.constant.zbjz;

/**
 * @Description: 规划检测-空间规划现状检测结果-解挂状态
 */
public enum EnumZbghckjgJgzt {

    /**
     * 未解挂
     */
    UNHOOKED("0","未解挂"),
    /**
     * 已解挂
     */
    HOOKED("1","已解挂");

    private final String Value;

    private final String Name;

    EnumZbghckjgJgzt(String value,String name) {
        this.Value = value;
        this.Name = name;
    }

    public String toValue() { return Value; }

    public String toName() { return  Name; }
}
