/*
 * Describes lock and unlock operations, each with a lowercase code, a two-digit value and a label.
 * Either the code or the value can map back to a constant.
 */
package com.garralin.zbph.biz.constant.zbjy;

public enum EnumZbjyOperType {
    LOCK("lock", "01", "锁定"),
    UNLOCK("unlock", "02", "解锁");

    private final String code;
    private final String value;
    private final String desc;

    EnumZbjyOperType(String code, String value, String desc) {
        this.code = code;
        this.value = value;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Matches the code ignoring case, so "LOCK" and "Lock" both give LOCK. Null or unmatched input
     * gives null.
     */
    public static EnumZbjyOperType fromCode(String code) {
        if (code == null) {
            return null;
        }
        for (EnumZbjyOperType type : EnumZbjyOperType.values()) {
            if (type.code.equalsIgnoreCase(code)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Unlike fromCode, this matching is exact: "01" gives LOCK and "1" gives null.
     */
    public static EnumZbjyOperType fromValue(String value) {
        if (value == null) {
            return null;
        }
        for (EnumZbjyOperType type : EnumZbjyOperType.values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Identity comparison is enough because each enum constant is a singleton.
     */
    public boolean isLock() {
        return this == LOCK;
    }

    public boolean isUnlock() {
        return this == UNLOCK;
    }
}
