/*
 * Lock categories whose codes equal their constant names, with a lookup that returns null for
 * unknown codes.
 */
package com.garralin.zbph.biz.constant.base;

public enum EnumLockType  implements BaseEnum {
    ZB("ZB"),
    LSH("LSH"),
    XMBH("XMBH"),
    XZQDM("XZQDM"),
    ZBJY("ZBJY");

    private final String value;

    EnumLockType(String value) {
        this.value = value;
    }

    /**
     * Case-sensitive, so "zb" gives null.
     */
    public static EnumLockType fromValue(String value) {
        for (EnumLockType type : EnumLockType.values()) {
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
