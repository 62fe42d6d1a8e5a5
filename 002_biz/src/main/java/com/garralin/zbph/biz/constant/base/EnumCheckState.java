/*
 * Review states keyed by short codes such as p0 or p41, with a lookup that returns null when
 * nothing matches.
 */
package com.garralin.zbph.biz.constant.base;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.supoort.JsonEnumSerializer;

@JsonSerialize(using = JsonEnumSerializer.class)
public enum EnumCheckState implements BaseEnum {
    XJNJ("p0"),
    SJNJ("p1"),
    XJSHZ("p2"),
    XJTH("p21"),
    DSJSHZ("p3"),
    DSJTH("p31"),
    SJSHZ("p4"),
    SJTH("p41"),
    WC("p51");

    private final String value;

    EnumCheckState(String value) {
        this.value = value;
    }

    /**
     * Exact, case-sensitive match: "p4" gives SJSHZ, while "P4" or "p5" gives null.
     */
    public static EnumCheckState fromValue(String value) {
        for (EnumCheckState type : EnumCheckState.values()) {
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
