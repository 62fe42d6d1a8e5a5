/*
 * Two timing codes, before and after, matching their constant names.
 */
package com.garralin.zbph.biz.constant.base;

public enum  EnumInvokeType implements BaseEnum  {
    before("before"),
    after("after");

    private final String value;

    EnumInvokeType(String value) {
        this.value = value;
    }

    /**
     * Returns null for anything but the exact lowercase strings before or after.
     */
    public static EnumInvokeType fromValue(String value) {
        for (EnumInvokeType type : EnumInvokeType.values()) {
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
