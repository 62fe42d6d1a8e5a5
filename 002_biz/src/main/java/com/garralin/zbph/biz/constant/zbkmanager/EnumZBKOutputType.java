/*
 * Maps each outbound or deduction category to a string code, mostly four digits, plus the
 * five-digit "22000" and "22001". toValue and toString both return that code, and fromValue
 * reverses it, so the code is what shows wherever the constant is turned into text.
 */
package com.garralin.zbph.biz.constant.zbkmanager;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.constant.base.BaseEnum;
import com.garralin.zbph.biz.supoort.JsonEnumSerializer;

/**
 * @Description: 指标库-出库-类型
 */
@JsonSerialize(using = JsonEnumSerializer.class)
public enum EnumZBKOutputType implements BaseEnum {
    /**
     * 建设用地使用扣减
     */
    JSXMGGCK("2101"),
    /**
     * 农用地转建设用地指标出库(实施后)
     */
    SNKXTJCK("2201"),
    /**
     * 农用地转建设用地指标出库(实施前)
     */
    SNKSTJCK("2202"),
    /**
     * 建设用地占用农用地指标出库
     */
    KSTJCK("2203"),
    /**
     * 补充耕地核减
     */
    BCGDHJCK("2301"),
    /**
     * 违法用地复绿扣减
     */
    WFYDDJCK("5101"),
    /**
     * 其他地类扣减
     */
    QTDJCK("5102"),
    /**
     * 国土空间规划新增建设用地指标出库
     */
    GHCNZBCK("2601"),
    /**
     * 城镇发展召回
     */
    CDFZCK("2602"),
    /**
     * 指挥剩余
     */
    ZBJYSD("22000"),
    /**
     * 指标解冻回退指标
     */
    ZBJYDJY("22001"),
    /**
     * 其他出库
     */
    QTCK("2900"),
    /**
     * 城乡体检-村庄建设用地扣减
     */
    CXTJCK("4102");

    private final String Value;

    EnumZBKOutputType(String v) { this.Value = v; }

    /**
     * Matches with String.equals, so "22000" and "2200" are distinct. For example,
     * fromValue("2301") returns BCGDHJCK, and any unlisted code or null returns null.
     */
    public static EnumZBKOutputType fromValue(String v){
        for(EnumZBKOutputType s : values()){
            if(s.toValue().equals(v)){
                return s;
            }
        }
        return null;
    }

    @Override
    public String toValue() {
        return Value;
    }
    /**
     * Because toString returns the code, concatenation or logging prints "2101" for JSXMGGCK.
     * name() and valueOf still use the constant name, so valueOf("2101") throws; use fromValue to
     * parse a code.
     */
    @Override
    public String toString() {
        return Value;
    }
}
