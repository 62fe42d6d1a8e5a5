/*
 * Adds deduction fields to the base project record, each under its own key: the deducting region,
 * a deduction state, and the serial numbers of the deduction outflow and of its withdrawal.
 * getLshType fixes the serial-number type at ZBKJ for every record, and getTableName names the
 * table.
 */
package com.garralin.zbph.biz.domain.zbkkj;

import com.garralin.zbph.biz.constant.base.EnumLshType;
import com.garralin.zbph.biz.constant.zbkkj.EnumZbkKjState;
import com.garralin.zbph.biz.domain.base.BaseXmxx;

/**
 * 指标扣减项目
 */
public class ZbkkjXmxx extends BaseXmxx {

    private static final String kjXzqdmFieldName = "f_kjxzqdm";
    private static final String kjXzqmcFieldName = "f_kjxzqmc";
    private static final String kjStateFieldName = "f_kjstate";
    private static final String kjsidFieldName = "f_kjsid";
    private static final String cxsidFieldName = "f_cxsid";

    public static String getTableName() {
        return "tb_zbph_zbtj_zbkj";
    }

    @Override
    public EnumLshType getLshType() {
        return EnumLshType.ZBKJ;
    }

    /**
     * 扣减行政区代码
     */
    public String getKjXzqdm() {
        return obj2Str(get(kjXzqdmFieldName));
    }

    public void setKjXzqdm(String kjXzqdm) {
        put(kjXzqdmFieldName, kjXzqdm);
    }

    /**
     * 扣减行政区名称
     */
    public String getKjXzqmc() {
        return obj2Str(get(kjXzqmcFieldName));
    }

    public void setKjXzqmc(String kjXzqmc) {
        put(kjXzqmcFieldName, kjXzqmc);
    }

    /**
     * 扣减状态（EnumZbkKjState 的代码）
     */
    public String getKjState() {
        return obj2Str(get(kjStateFieldName));
    }

    public void setKjState(EnumZbkKjState kjState) {
        // The setter takes the enum but stores only its toValue code, and it stores null when
        // given null. getKjState therefore returns that code string, so callers compare it with
        // the codes of EnumZbkKjState rather than with the enum itself.
        put(kjStateFieldName, kjState == null ? null : kjState.toValue());
    }

    /**
     * 扣减出库流水号
     */
    public String getKjsid() {
        return obj2Str(get(kjsidFieldName));
    }

    public void setKjsid(String kjsid) {
        put(kjsidFieldName, kjsid);
    }

    /**
     * 撤回流水号
     */
    public String getCxsid() {
        return obj2Str(get(cxsidFieldName));
    }

    public void setCxsid(String cxsid) {
        put(cxsidFieldName, cxsid);
    }
}
