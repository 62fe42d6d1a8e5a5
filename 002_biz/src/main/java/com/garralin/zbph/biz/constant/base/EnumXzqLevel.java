/*
 * Names the three region levels with string codes that equal their constant names.
 */
package com.garralin.zbph.biz.constant.base;

public enum EnumXzqLevel implements BaseEnum {
    XJ("XJ"),
    DSJ("DSJ"),
    SJ("SJ");

    private final String value;

    /**
     * Because each code equals its name, this acts like valueOf. Unlike valueOf, it returns null
     * instead of throwing for an unknown or null input.
     */
    public static EnumXzqLevel fromValue(String value) {
        for (EnumXzqLevel type : EnumXzqLevel.values()) {
            if (type.toValue().equals(value)) {
                return type;
            }
        }
        return null;
    }

    EnumXzqLevel(String value) {
        this.value = value;
    }

    public String toValue() {
        return this.value;
    }
}
