/*
 * Maps each inbound category to a four-digit string code, and the leading digit groups related
 * categories, such as the 12xx farmland conversions. toValue writes the code, and fromValue turns
 * a stored code back into its constant. The code "4102" on CXTJRK is also used by
 * EnumZBKOutputType.CXTJCK, so a bare code is only meaningful together with its enum type.
 */
package com.garralin.zbph.biz.constant.zbkmanager;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.constant.base.BaseEnum;
import com.garralin.zbph.biz.supoort.JsonEnumSerializer;

/**
 * @Description: 指标库-入库-入库类型
 */
@JsonSerialize(using = JsonEnumSerializer.class)
public enum EnumZBKInputType implements BaseEnum {
    /**
     * 本部门指标入库
     */
    ZBBBRK("1101"),
    /**
     * 农用地转建设用地指标入库（实施后）
     */
    SNKXTJRK("1201"),
    /**
     * 农用地转建设用地指标入库（实施前）
     */
    SNKSTJRK("1202"),
    /**
     * 建设用地占用农用地指标入库
     */
    KSTJRK("1203"),
    /**
     * 区县置换指标入库
     */
    QXZBHJRK("4201"),
    /**
     * 未复绿地进度入库
     */
    WFYDJDRK("5201"),
    /**
     * 其他地类进度入库
     */
    QTDJJDRK("5202"),
    /**
     * 非农建设占用永久基本农田指标入库
     */
    FNJSZYGDJGRK("1501"),
    /**
     * 区县规划指标入库
     */
    QXGHZBRK("1601"),
    /**
     * 国土空间规划一般性指标入库
     */
    QXCDZBRK("1602"),
    /**
     * 总指标与项目关联入库
     */
    ZBJYRK("1701"),
    /**
     * 其他入库
     */
    QTRK("1900"),
    /**
     * 村庄建设用地入库
     */
    CXTJRK("4102");

    private final String Value;

    EnumZBKInputType(String v) { this.Value = v; }

    /**
     * Returns the first constant whose code equals v exactly. For example, "1202" gives SNKSTJRK,
     * while an unlisted code such as "1102" or a null argument returns null.
     */
    public static EnumZBKInputType fromValue(String v){
        for(EnumZBKInputType s : values()){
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
