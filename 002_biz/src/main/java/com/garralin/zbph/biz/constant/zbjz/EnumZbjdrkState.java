/*
 * Pairs the three unfreeze stages with the codes "0", "1" and "2" and their Chinese labels,
 * ordered from pending through partial to completed; toValue gives the code and toName the label.
 */
package com.garralin.zbph.biz.constant.zbjz;

/**
 * @Description: 指标解冻
 */
public enum EnumZbjdrkState {
    /**
     * 待解冻
     */
    PENDING("0","待解冻"),
    /**
     * 部分解冻
     */
    PARTIAL("1","部分解冻"),
    /**
     * 解冻完成
     */
    COMPLETED("2","解冻完成");

    private final String Value;

    private final String Name;

    EnumZbjdrkState(String value,String name) {
        this.Value = value;
        this.Name = name;
    }

    public String toValue() { return Value; }

    public String toName() { return  Name; }
}
