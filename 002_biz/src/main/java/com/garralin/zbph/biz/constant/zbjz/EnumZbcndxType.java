/*
 * Maps the two section types to the stored string codes "1" and "2": toValue writes a code out,
 * and fromValue reads one back.
 */
package com.garralin.zbph.biz.constant.zbjz;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.constant.base.BaseEnum;
import com.garralin.zbph.biz.supoort.JsonEnumSerializer;

/**
 * @Description: 断面类型
 */
@JsonSerialize(using = JsonEnumSerializer.class)
public enum EnumZbcndxType implements BaseEnum {
    /**
     * 常规断面
     */
    Normal("1"),
    /**
     * 强制断面
     */
    Forced("2");

    private final String Value;

    EnumZbcndxType(String v) { this.Value = v; }

    /**
     * No constant uses "0", so fromValue("0") falls through the loop and returns null, as does a
     * null argument. The match is an exact String.equals on the code.
     */
    public static EnumZbcndxType fromValue(String v){
        for(EnumZbcndxType s : values()){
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
