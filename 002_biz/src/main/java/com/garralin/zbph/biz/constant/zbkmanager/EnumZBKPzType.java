/*
 * Names the configuration entries of the index store; each code is the lowercase spelling of its
 * constant name. toValue writes that key, and fromValue finds the constant for a stored key.
 */
package com.garralin.zbph.biz.constant.zbkmanager;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.constant.base.BaseEnum;
import com.garralin.zbph.biz.supoort.JsonEnumSerializer;

/**
 * @Description: 指标库-配置
 */
@JsonSerialize(using = JsonEnumSerializer.class)
public enum EnumZBKPzType implements BaseEnum {
    /**
     * 现敷手指标入库顺序
     */
    XFSZBRKSX("xfszbrksx"),
    /**
     * 减少的永久基本农田
     */
    JSYDZYGDDB("jsydzygddb"),
    /**
     * 省靠市指标入库顺序
     */
    SKSMZBRKSX("sksmzbrksx"),
    /**
     * 掣肘时的永久基本农田
     */
    SKSMZYGDDB("sksmzygddb");

    private final String Value;

    EnumZBKPzType(String v) { this.Value = v; }

    /**
     * The comparison is case-sensitive: fromValue("xfszbrksx") returns XFSZBRKSX, but
     * fromValue("XFSZBRKSX") returns null, whereas the built-in valueOf accepts only the uppercase
     * form.
     */
    public static EnumZBKPzType fromValue(String v){
        for(EnumZBKPzType s : values()){
            if(s.toValue().equals(v)){
                return s;
            }
        }
        return null;
    }

    @Override
    public String toValue() {
        return Value;
    }

}
