/*
 * Ranks user levels by string code, from "1" for SJ to "3" for XJ. A level can come either from
 * its code or from a user's region code.
 */
package com.garralin.zbph.biz.constant.base;

import com.garralin.zbph.sys.domain.SysUser;

public enum EnumUserLevel implements BaseEnum {
    XJ("3"),
    DSJ("2"),
    SJ("1");

    private final String value;

    public static EnumUserLevel fromValue(String value) {
        for (EnumUserLevel type : EnumUserLevel.values()) {
            if (type.toValue().equals(value)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Tests "0000" before "00" because any code ending in "0000" also ends in "00". For example,
     * "110000" gives SJ, "110100" gives DSJ and "110101" gives XJ. A user whose getXzqdm is null
     * throws NullPointerException.
     */
    public static EnumUserLevel fromSysUser(SysUser sysUser){
        if(sysUser.getXzqdm().endsWith("0000"))
            return EnumUserLevel.SJ;
        else if(sysUser.getXzqdm().endsWith("00"))
            return EnumUserLevel.DSJ;
        else
            return EnumUserLevel.XJ;
    }

    EnumUserLevel(String value) {
        this.value = value;
    }

    public String toValue() {
        return this.value;
    }
}
