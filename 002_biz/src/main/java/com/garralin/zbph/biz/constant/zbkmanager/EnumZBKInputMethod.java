/*
 * Maps the three ways an inbound entry is generated to two-character string codes, "01" to "03".
 * toValue writes a code, and fromValue turns a stored code back into a constant.
 */
package com.garralin.zbph.biz.constant.zbkmanager;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.constant.base.BaseEnum;
import com.garralin.zbph.biz.supoort.JsonEnumSerializer;

/**
 * @Description: 指标库-入库-生成方式
 */
@JsonSerialize(using = JsonEnumSerializer.class)
public enum EnumZBKInputMethod implements BaseEnum {
    /**
     * 项目入库
     */
    XMRK("01"),
    /**
     * 图斑入库
     */
    TBRK("02"),
    /**
     * 本级总指标入库
     */
    BJZZBRK("03");

    private final String Value;

    EnumZBKInputMethod(String v) { this.Value = v; }

    /**
     * The match is on exact strings, so the leading zero matters: fromValue("01") returns XMRK,
     * but fromValue("1") finds nothing and returns null.
     */
    public static EnumZBKInputMethod fromValue(String v){
        for(EnumZBKInputMethod s : values()){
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

}
