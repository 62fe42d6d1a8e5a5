/*
 * Tracks transfer progress with the string codes "4" to "6". Codes map to a constant or to its
 * label, and predicates report the stage and whether more transfer is allowed.
 */
package com.garralin.zbph.biz.constant.zbjy;

public enum EnumZbjyState {
    PENDING_TRANSFER("4", "待划转"),
    PARTIAL_TRANSFER("5", "部分划转"),
    TRANSFER_COMPLETED("6", "划转完成");

    private final String code;
    private final String name;

    EnumZbjyState(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns an empty string, never null, for a null or unknown code, so the result can be shown
     * directly; for example, "7" gives "".
     */
    public static String getNameByCode(String code) {
        if (code == null) {
            return "";
        }
        for (EnumZbjyState state : EnumZbjyState.values()) {
            if (state.getCode().equals(code)) {
                return state.getName();
            }
        }
        return "";
    }

    /**
     * Unlike getNameByCode, this returns null for an unknown or null code, and codes below "4"
     * match nothing.
     */
    public static EnumZbjyState fromCode(String code) {
        if (code == null) {
            return null;
        }
        for (EnumZbjyState state : EnumZbjyState.values()) {
            if (state.getCode().equals(code)) {
                return state;
            }
        }
        return null;
    }

    public boolean isPendingTransfer() {
        return this == PENDING_TRANSFER;
    }

    public boolean isPartialTransfer() {
        return this == PARTIAL_TRANSFER;
    }

    public boolean isTransferCompleted() {
        return this == TRANSFER_COMPLETED;
    }

    /**
     * Holds for codes "4" and "5" and fails only for "6", so transfer stays open until it is
     * complete.
     */
    public boolean canTransfer() {
        return this == PENDING_TRANSFER || this == PARTIAL_TRANSFER;
    }
}
