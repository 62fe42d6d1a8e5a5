/*
 * Pairs each audit result with its stored code and its Chinese display label; the codes start at
 * "1", so "2" means rejected and "0" matches neither constant.
 */
package com.garralin.zbph.biz.constant.zbjz;

/**
 * @Description: 规划检测-空间规划现状检测结果-审核状态
 */
public enum EnumZbghckjgShzt {

    /**
     * 通过
     */
    APPROVED("1","通过"),
    /**
     * 不通过
     */
    REJECTED("2","不通过");

    private final String Value;

    private final String Name;

    EnumZbghckjgShzt(String value,String name) {
        this.Value = value;
        this.Name = name;
    }

    public String toValue() { return Value; }

    public String toName() { return  Name; }
}
