/*
 * Transfer state codes: Success is "1" and Revert is "2". Values are written to JSON through
 * JsonEnumSerializer.
 */
package com.garralin.zbph.biz.constant.zbtj;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.constant.base.BaseEnum;
import com.garralin.zbph.biz.supoort.JsonEnumSerializer;

/**
 * @Description: 指标划转状态
 */
@JsonSerialize(using = JsonEnumSerializer.class)
public enum EnumZbkhzState implements BaseEnum {
    /**
     * 划转成功
     */
    Success("1"),
    /**
     * 撤销划转
     */
    Revert("2");

    private final String Value;

    EnumZbkhzState(String v) { this.Value = v; }

    /**
     * Returns the constant whose code equals v, so "2" gives Revert. Unmatched or null input
     * returns null instead of throwing.
     */
    public static EnumZbkhzState fromValue(String v){
        for(EnumZbkhzState s : values()){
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
