/*
 * Holds one 核减 record as column-named keys, read and written through the inherited get and put,
 * with obj2Str or obj2Double converting on read. The constructor seeds f_zblx, and the
 * process-group key is exposed both through the overridden getProcessModelGroup and through
 * getProcessGroup and setProcessGroup. The scale, net-added-land and region keys are the same
 * column names Zbdj uses.
 */
package com.garralin.zbph.biz.domain.zbtj;

import com.garralin.zbph.biz.constant.base.EnumLshType;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKType;
import com.garralin.zbph.biz.domain.base.BaseProcessXmxx;

import java.io.Serializable;

public class Zbhj extends BaseProcessXmxx implements Serializable {

    /**
     * Every new instance starts with the XFSRKBCGDZB value in f_zblx through setZblx; a later
     * setZblx call replaces it.
     */
    public Zbhj()
    {
        this.setZblx(EnumZBKType.XFSRKBCGDZB.toValue());
    }

    private static final String stgmFieldName = "f_stgm";
    private static final String lscnFieldName = "f_lscn";
    private static final String zbgmFieldName = "f_zbgm";

    /**
     * The operation type is stored under f_hjlx, even though its accessors are named getCzlx and
     * setCzlx.
     */
    private static final String czlxFieldName = "f_hjlx"; // 核减操作类型
    private static final String zbxzqmcFieldName = "f_zbxzqmc";
    private static final String zbxzqdmName = "f_zbxzqdm";

    /**
     * f_lsh holds the 核减核销 serial number and f_cxlsh holds the one for its revocation; the two are
     * written independently.
     */
    private static final String hjlshFieldName = "f_lsh"; // 核减核销流水号
    private static final String cxhjlshFieldName = "f_cxlsh"; // 撤销核减核销流水号
    /**
     * Unlike the private keys, these key names are public, so code outside the class can refer to
     * the same columns.
     */
    public static final String ProcessgroupFieldName = "f_processgroup"; //归集的组的名称

    //总库类型
    public static final String CklxFieldName = "f_cklx";
    //总库类型
    public static final String ZblxFieldName = "f_zblx";

    /**
     * Tags this record as ZBHJ, where Zbdj returns ZBDJ.
     */
    @Override
    public EnumLshType getLshType() {
        return EnumLshType.ZBHJ;
    }

    public static String getTableName(){return "tb_zbph_zbtj_zbhj";}

    public double getZbgm() {
        // Like getLscn and getStgm, this converts the stored value through obj2Double.
        return obj2Double(get(zbgmFieldName));
    }

    public void setZbgm(final double zbgm) {
        put(zbgmFieldName, zbgm);

    }

    public double getLscn() {
        return obj2Double(get(lscnFieldName));
    }

    public void setLscn(final double lscn) {
        put(lscnFieldName, lscn);
    }

    public double getStgm() {
        return obj2Double(get(stgmFieldName));
    }

    public void setStgm(final double stgm) {
        put(stgmFieldName,stgm);
    }

    public String getCzlx() {
        return obj2Str(get(czlxFieldName));
    }

    public void setCzlx(final String czlx) {
        put(czlxFieldName,czlx);
    }

    /**
     * @return the zblx
     */
    public String getZblx() {
        return obj2Str(get(ZblxFieldName));
    }

    /**
     * @param zblx the zblx to set
     */
    public void setZblx(String zblx) {
        put(ZblxFieldName, zblx);
    }

    public String getZbxzqmc() {
        return obj2Str(get(zbxzqmcFieldName));
    }

    public void setZbxzqmc(final String zbxzqmc) {
        put(zbxzqmcFieldName,zbxzqmc);
     }

    /**
     * @return the zbxzqdm
     */
    public String getZbxzqdm() {
        return obj2Str(get(zbxzqdmName));
    }

    /**
     * @param zbxzqdm the zbxzqdm to set
     */
    public void setZbxzqdm(String zbxzqdm) {
        put(zbxzqdmName, zbxzqdm);

    }

    /**
     * @return the cklx
     */
    public String getCklx() {
        return obj2Str(get(CklxFieldName));
    }

    /**
     * @param cklx the cklx to set
     */
    public void setCklx(String cklx) {
        put(CklxFieldName, cklx);
    }
    /**
     * Reads the same f_processgroup key as getProcessGroup, so setProcessGroup also changes what
     * this overridden method returns.
     */
    @Override
    public String getProcessModelGroup() {
        return obj2Str(get(ProcessgroupFieldName));    }

    public String getProcessGroup() {
        return obj2Str(get(ProcessgroupFieldName));
    }

    public void setProcessGroup(String processGroup) {
        put(ProcessgroupFieldName, processGroup);
    }



    public String getHjlsh() {
        return obj2Str(get(hjlshFieldName));
    }

    public void setHjlsh(String hjlsh) {
        put(hjlshFieldName, hjlsh);
    }

    public String getCxlsh() {
        return obj2Str(get(cxhjlshFieldName));
    }

    public void setCxlsh(String cxlsh) {
        put(cxhjlshFieldName, cxlsh);
    }
}
