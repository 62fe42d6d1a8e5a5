/*
 * Names the kinds of push message, lock/unlock and transaction confirmation, by two-digit string
 * codes with labels and a reverse lookup.
 */
package com.garralin.zbph.biz.constant.zbjy;

public enum EnumZbjyPushType {
    LOCK_UNLOCK("01", "锁定/解锁"),
    CONFIRM("02", "成交确认书");

    private final String value;
    private final String desc;

    EnumZbjyPushType(String value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public String getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Exact match, so "01" gives LOCK_UNLOCK while "1" or null give null.
     */
    public static EnumZbjyPushType fromValue(String value) {
        if (value == null) {
            return null;
        }
        for (EnumZbjyPushType type : EnumZbjyPushType.values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
