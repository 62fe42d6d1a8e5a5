/*
 * Codes for freeze reasons, stored and compared as strings: WFYD is "1" and JY is "2". Values are
 * written to JSON through JsonEnumSerializer.
 */
package com.garralin.zbph.biz.constant.zbtj;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.constant.base.BaseEnum;
import com.garralin.zbph.biz.supoort.JsonEnumSerializer;

/**
 * @Description: 指标冻结原因类型
 */
@JsonSerialize(using = JsonEnumSerializer.class)
public enum EnumZbkdjReasonType implements BaseEnum {
    /**
     * 违法用地冻结
     */
    WFYD("1"),
    /**
     * 交易等其他原因冻结
     */
    JY("2");

    private final String Value;

    EnumZbkdjReasonType(String v) { this.Value = v; }

    /**
     * Linear scan over the constants, so fromValue("2") returns JY. An unknown or null code
     * returns null without throwing, so callers need a null check.
     */
    public static EnumZbkdjReasonType fromValue(String v){
        for(EnumZbkdjReasonType s : values()){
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
