/*
 * Outbound check states with codes 0, 2, 3, 4 and 21; no constant uses code 1.
 */
package com.garralin.zbph.biz.constant.base;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.supoort.JsonEnumSerializer;

@JsonSerialize(using = JsonEnumSerializer.class)
public enum EnumOutCheckState implements BaseEnum {
    RUNNING("0"),
    SUCCESS("2"),
    FAILED("3"),
    SUCCESS_PART("4"),
    SUCCESS_NOTICE("21");

    private final String value;

    EnumOutCheckState(String value) {
        this.value = value;
    }

    /**
     * Exact string match, so "21" gives SUCCESS_NOTICE and "2" gives SUCCESS; unknown or null
     * input returns null.
     */
    public static EnumOutCheckState fromValue(String value) {
        for (EnumOutCheckState type : EnumOutCheckState.values()) {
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
