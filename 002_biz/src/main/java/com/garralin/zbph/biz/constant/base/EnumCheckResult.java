/*
 * Check outcomes, each pairing a numeric string code with an English label; Jackson writes them
 * through JsonEnumSerializer.
 */
package com.garralin.zbph.biz.constant.base;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.supoort.JsonEnumSerializer;

@JsonSerialize(using = JsonEnumSerializer.class)
public enum EnumCheckResult implements BaseEnum {
    Pass("1", "pass"),
    Refused("2", "refused"),
    Revert("3", "revert"),
    ForcePass("4", "forcepass"),
    Stop("5", "stop"),
    Reset("6", "reset"); // 重置

    private final String value;
    private final String desc;


    EnumCheckResult(String value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /**
     * Linear scan that compares codes; an unknown code or null gives null, e.g. "4" gives
     * ForcePass and "7" gives null.
     */
    public static EnumCheckResult fromValue(String value) {
        for (EnumCheckResult type : EnumCheckResult.values()) {
            if (type.toValue().equals(value)) {
                return type;
            }
        }
        return null;
    }

    @Override
    public String toValue() {
        return this.value;
    }

    public String toDesc() {
        return this.desc;
    }
}
