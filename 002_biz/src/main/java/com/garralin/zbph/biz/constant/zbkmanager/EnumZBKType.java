/*
 * Maps each index-store type to a two-digit code. The enum is annotated for both custom JSON
 * serialization and deserialization, and toString, toValue and fromValue all work on the code, so
 * the code stands in for the constant in text and JSON alike.
 */
package com.garralin.zbph.biz.constant.zbkmanager;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.constant.base.BaseEnum;
import com.garralin.zbph.biz.supoort.JsonEnumDeserializer;
import com.garralin.zbph.biz.supoort.JsonEnumSerializer;

/**
 * @Description:指标库-类型
 */
@JsonSerialize(using = JsonEnumSerializer.class)
@JsonDeserialize(using = JsonEnumDeserializer.class)
public enum EnumZBKType implements BaseEnum {
    /**
     * 现分省入库差国定指标
     */
    XFSRKBCGDZB("01"),
    /**
     * 国家指标
     */
    GJZB("00"),
    /**
     * 年初土变更指标 原程建用地指标（年初地类调查，原城建）
     */
    YGJTCZB("03"),
    /**
     * 年初人口原城建指标 原程建用地指标（年初人口，原城建）
     */
    YCBKJZZB("02"),
    /**
     * 违法供地指标
     */
    FFGDZB("05"),
    /**
     * 实控时面指标
     */
    SKSMZB("06"),
    /**
     * 省挂税统城指标
     */
    SJTCZB("07"),
    /**
     * 采纳指标
     */
    CNZB("08");
    /**
     * The codes are not in declaration order ("01" comes before "00"), and "04" belongs to no
     * constant, so ordinal() cannot stand in for the code.
     */
    private final String Value;

    EnumZBKType(String v) { this.Value = v; }

    /**
     * Looks up the code by exact match. For example, fromValue("03") returns YGJTCZB, while
     * fromValue("04"), fromValue("3") and fromValue(null) all return null.
     */
    public static EnumZBKType fromValue(String v){
        for(EnumZBKType s : values()){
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
     * Returns the code rather than the constant name, so string output shows "06" for SKSMZB;
     * valueOf still expects the name.
     */
    @Override
    public String toString() {
        return Value;
    }
}
