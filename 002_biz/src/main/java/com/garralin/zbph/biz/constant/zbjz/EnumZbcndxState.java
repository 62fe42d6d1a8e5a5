/*
 * Maps the two completion states of this record to the stored string codes "0" and "1": toValue
 * writes a code out, and fromValue reads one back.
 */
package com.garralin.zbph.biz.constant.zbjz;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.constant.base.BaseEnum;
import com.garralin.zbph.biz.supoort.JsonEnumSerializer;

/**
 * @Description: 指标传断面行
 */
@JsonSerialize(using = JsonEnumSerializer.class)
public enum EnumZbcndxState implements BaseEnum {

    /**
     * 未完成
     */
    Unfulfilled("0"),
    /**
     * 已完成
     */
    Fulfilled("1");

    private final String Value;

    EnumZbcndxState(String v) { this.Value = v; }

    /**
     * Scans values() in declaration order. For example, fromValue("1") returns Fulfilled, while an
     * unknown code or null finds no match and returns null, so callers must check the result.
     */
    public static EnumZbcndxState fromValue(String v){
        for(EnumZbcndxState s : values()){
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
