/*
 * Maps the outcome of an operation to a string code, "0" for success and "1" for failure, with a
 * label and a reverse lookup.
 */
package com.garralin.zbph.biz.constant.zbjy;

public enum EnumZbjyOperResult {
    SUCCESS("0", "成功"),
    FAILURE("1", "失败");

    private final String value;
    private final String desc;

    EnumZbjyOperResult(String value, String desc) {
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
     * Returns null both for a null code and for an unmatched one, such as "2".
     */
    public static EnumZbjyOperResult fromValue(String value) {
        if (value == null) {
            return null;
        }
        for (EnumZbjyOperResult result : EnumZbjyOperResult.values()) {
            if (result.value.equals(value)) {
                return result;
            }
        }
        return null;
    }
}
