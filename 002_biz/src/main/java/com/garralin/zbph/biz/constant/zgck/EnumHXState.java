/*
 * Write-off state codes "0" and "1", compared as strings and written to JSON through
 * JsonEnumSerializer.
 */
package com.garralin.zbph.biz.constant.zgck;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.constant.base.BaseEnum;
import com.garralin.zbph.biz.supoort.JsonEnumSerializer;

/**
 * 占用出库项目核销状态
 */
@JsonSerialize(using = JsonEnumSerializer.class)
public enum EnumHXState implements BaseEnum {
    WHX("0"),   // 未核销
    HX("1");    // 已核销

    private final String value;

    EnumHXState(String value) {
        this.value = value;
    }

    /**
     * Matches by code, so "1" returns HX. A code such as "2", or null, returns null, because
     * equals is called on the constant's value.
     */
    public static EnumHXState fromValue(String value) {
        for (EnumHXState state : EnumHXState.values()) {
            if (state.toValue().equals(value)) {
                return state;
            }
        }
        return null;
    }

    @Override
    public String toValue() {
        return this.value;
    }
}
