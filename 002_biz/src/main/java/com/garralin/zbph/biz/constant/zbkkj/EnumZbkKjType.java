/*
 * Gives each deduction source a string code, "0" for project and "1" for the other kind, through
 * the BaseEnum toValue method. Only the constant-to-code direction is provided, and JSON output
 * goes through JsonEnumSerializer.
 */
package com.garralin.zbph.biz.constant.zbkkj;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.constant.base.BaseEnum;
import com.garralin.zbph.biz.supoort.JsonEnumSerializer;

/**
 * @Description: 指标库扣减明细
 */
@JsonSerialize(using = JsonEnumSerializer.class)
public enum EnumZbkKjType implements BaseEnum {
    /**
     * 项目扣减
     */
    XMKJ("0"),
    /**
     * 指针扣减
     */
    ZQKJ("1");

    private final String Value;

    EnumZbkKjType(String v) { this.Value = v; }

    @Override
    public String toValue() {
        return Value;
    }
}
