/*
 * Lists project-record types, each holding a code, a Chinese name and a second code, and looks a
 * type up by that second code.
 */
package com.garralin.zbph.biz.constant.base;

public enum XmxxType {
    LX("LX","立项", "jhk"),
    YS("YS","验收", "fhk"),
    CY("CY","查验", ""),
    RCBGDC("RCBGDC", "日常变更调查", "rcbgdc"),
    HFGD("HFGD", "恢复耕地", "hfgd");

    public String type;

    public String name;

    public String gtyType;

    XmxxType(String type, String name, String gtyType) {
        this.type=type;
        this.name=name;
        this.gtyType=gtyType;
    }

    /**
     * Case-sensitive linear match on gtyType. An empty string returns CY, whose gtyType is "",
     * while null returns null because equals(null) is false.
     */
    public static XmxxType getByGtytype(String gtyType) {
        for(XmxxType value : XmxxType.values()) {
            if(value.gtyType.equals(gtyType))
                return value;
        }
        return null;
    }
}
