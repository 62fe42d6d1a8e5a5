/*
 * Three lowercase codes, gd, st and cn, serialized through JsonEnumSerializer.
 */
package com.garralin.zbph.biz.constant.base;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.supoort.JsonEnumSerializer;

@JsonSerialize(using = JsonEnumSerializer.class)
public enum EnumGdType implements BaseEnum {
    Gd("gd"),
    St("st"),
    Cn("cn");

    private final String value;

    EnumGdType(String value) {
        this.value = value;
    }

    /**
     * Returns the constant whose code equals value exactly, so "GD" or null gives null.
     */
    public static EnumGdType fromValue(String value) {
        for (EnumGdType type : EnumGdType.values()) {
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
}
