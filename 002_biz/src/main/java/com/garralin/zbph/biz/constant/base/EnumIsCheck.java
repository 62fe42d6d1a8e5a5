/*
 * Checked flag stored as code "1" or "0", each with a label; serialized through
 * JsonEnumSerializer.
 */
package com.garralin.zbph.biz.constant.base;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.supoort.JsonEnumSerializer;

@JsonSerialize(using = JsonEnumSerializer.class)
public enum EnumIsCheck implements BaseEnum {
    Check("1", "check"),
    UnCheck("0", "unCheck");

    private final String value;
    private final String desc;


    EnumIsCheck(String value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /**
     * Scans both constants; only "1" and "0" resolve, so "true", "" or null gives null.
     */
    public static EnumIsCheck fromValue(String value) {
        for (EnumIsCheck type : EnumIsCheck.values()) {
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
