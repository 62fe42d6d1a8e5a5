/*
 * Defines the statistic kinds (count, max, min, avg, sum, weighted average) as lowercase string
 * codes, serialized to JSON through JsonEnumSerializer, with fromValue mapping a code back to its
 * constant.
 */
package com.garralin.zbph.biz.constant.base;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.supoort.JsonEnumSerializer;

@JsonSerialize(using = JsonEnumSerializer.class)
public enum EnumStatType implements BaseEnum {

    Count("count"),

    Max("max"),
    Min("min"),

    Avg("avg"),
    Sum("sum"),
    /**
     * The code is all lowercase, so fromValue("weightAvg") returns null and only "weightavg"
     * matches.
     */
    WeightAvg("weightavg");

    private final String value;

    /**
     * Does an exact, case-sensitive linear match and returns null for an unknown or null code.
     */
    public static EnumStatType fromValue(String value) {
        for (EnumStatType type : EnumStatType.values()) {
            if (type.toValue().equals(value)) {
                return type;
            }
        }
        return null;
    }

    EnumStatType(String value) {
        this.value = value;
    }

    public String toValue() {
        return this.value;
    }
}
