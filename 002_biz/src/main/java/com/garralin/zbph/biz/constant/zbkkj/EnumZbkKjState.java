/*
 * Gives each deduction-record outcome a string code, "0" for success and "1" for offset, through
 * the BaseEnum toValue method. Only the constant-to-code direction is provided, and JSON output is
 * handled by JsonEnumSerializer.
 */
package com.garralin.zbph.biz.constant.zbkkj;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.constant.base.BaseEnum;
import com.garralin.zbph.biz.supoort.JsonEnumSerializer;

/**
 * @Description: 指标库扣减明细
 */
@JsonSerialize(using = JsonEnumSerializer.class)
public enum EnumZbkKjState implements BaseEnum {
    /**
     * 成功
     */
    Success("0"),
    /**
     * 冲抵
     */
    Revert("1");

    private final String Value;

    EnumZbkKjState(String v) { this.Value = v; }

    @Override
    public String toValue() {
        return Value;
    }

}
