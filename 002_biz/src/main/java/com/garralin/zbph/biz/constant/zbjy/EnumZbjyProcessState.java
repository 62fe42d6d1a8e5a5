/*
 * Maps the processing states pending, processed and failed to the string codes "0" to "2", with
 * labels and a null-returning reverse lookup.
 */
package com.garralin.zbph.biz.constant.zbjy;

public enum EnumZbjyProcessState {
    PENDING("0", "待处理"),
    PROCESSED("1", "已处理"),
    FAILED("2", "处理失败");

    private final String value;
    private final String desc;

    EnumZbjyProcessState(String value, String desc) {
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
     * A null code and an unknown code such as "3" both yield null.
     */
    public static EnumZbjyProcessState fromValue(String value) {
        if (value == null) {
            return null;
        }
        for (EnumZbjyProcessState state : EnumZbjyProcessState.values()) {
            if (state.value.equals(value)) {
                return state;
            }
        }
        return null;
    }
}
