/*
 * Freeze state codes: Freeze is "1" and Revert is "2". Values are written to JSON through
 * JsonEnumSerializer.
 */
package com.garralin.zbph.biz.constant.zbtj;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.constant.base.BaseEnum;
import com.garralin.zbph.biz.supoort.JsonEnumSerializer;

/**
 * @Description: 指标冻结状态
 */
@JsonSerialize(using = JsonEnumSerializer.class)
public enum EnumZbkdjState implements BaseEnum {
    /**
     * 冻结
     */
    Freeze("1"),
    /**
     * 解冻
     */
    Revert("2");

    private final String Value;

    EnumZbkdjState(String v) { this.Value = v; }

    /**
     * Returns the constant whose code equals v, so "1" gives Freeze. Unmatched or null input
     * returns null, because equals is called on the constant's code.
     */
    public static EnumZbkdjState fromValue(String v){
        for(EnumZbkdjState s : values()){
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
