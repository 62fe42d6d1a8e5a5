/*
 * Keeps one record as key-value entries in the map inherited from BaseXmxx instead of as Java
 * fields, so each accessor reads or writes the entry keyed by one of the f_-prefixed constants.
 * Getters pass the raw value through the inherited obj2Str, obj2Double or obj2Date helpers, while
 * setters store the value as given. A later set on the same key replaces the earlier value. The
 * static getTableName lets callers name the table without an instance.
 */
package com.garralin.zbph.biz.domain.zbtj;

import com.garralin.zbph.biz.constant.base.EnumLshType;
import com.garralin.zbph.biz.domain.base.BaseXmxx;

import java.io.Serializable;
import java.util.Date;

public class Zbhz extends BaseXmxx implements Serializable {

    /**
     * Map keys for the values. The getter and setter of a pair must use the same constant, so
     * changing one string moves where both read and write.
     */
    public final static String stgmFieldName = "f_stgm";
    public final static String lscnFieldName = "f_lscn";
    public final static String cjjeFieldName = "f_cjje";
    public final static String czlxFieldName = "f_czlx";
    public final static String stateFieldName = "f_state";
    public final static String hzrklshFieldName = "f_hzrklsh";
    public final static String hzcklshFieldName = "f_hzcklsh";
    public final static String cxrklshFieldName = "f_cxrklsh";
    public final static String cxcklshFieldName = "f_cxcklsh";
    public final static String cxUserNameFieldName = "f_cx_username";
    public final static String cxTimeFieldName = "f_cx_time";

    public final static String hcxzqmcFieldName = "f_hcxzqmc";
    public final static String hcxzqdmFieldName = "f_hcxzqdm";
    public final static String hrxzqmcFieldName = "f_hrxzqmc";
    public final static String hrxzqdmFieldName = "f_hrxzqdm";
    public final static String zblxFieldName = "f_zblx";
    public final static String jybhFieldName = "f_jybh";

    public final static String hzyyFieldName = "f_hzyy";

    public final static String zbgmFieldName = "f_zbgm";
    public final static String zbgm0101FieldName = "f_zbgm_0101";
    public final static String zbgm0102FieldName = "f_zbgm_0102";
    public final static String zbgm0103FieldName = "f_zbgm_0103";


    /**
     * Fixed to ZBHZ for every instance, overriding the base-class method.
     */
    @Override
    public EnumLshType getLshType() {
        return EnumLshType.ZBHZ;
    }


    /**
     * Static, so the table name can be used before any record exists.
     */
    public static String getTableName(){
        return "tb_zbph_zbtj_zbhz";
    }


    /**
     * Each String getter returns what obj2Str makes of the stored entry, including an entry that
     * was never set.
     */
    public String getHcXzqmc() {
        return obj2Str(get(hcxzqmcFieldName));
    }

    public void setHcXzqmc(String hcxzqmc) {
        this.put(hcxzqmcFieldName,hcxzqmc);
    }

    public String getHcXzqdm() {
        return obj2Str(get(hcxzqdmFieldName));
    }

    public void setHcXzqdm(String hcxzqdm) {
        this.put(hcxzqdmFieldName,hcxzqdm);
    }

    public String getHrXzqmc() {
        return obj2Str(get(hrxzqmcFieldName));
    }

    public void setHrXzqmc(String hrxzqmc) {
        this.put(hrxzqmcFieldName,hrxzqmc);
    }

    public String getHrXzqdm() {
        return obj2Str(get(hrxzqdmFieldName));
    }

    public void setHrXzqdm(String hrxzqdm) {
        this.put(hrxzqdmFieldName,hrxzqdm);
    }

    public String getZblx() {
        return obj2Str(get(zblxFieldName));
    }

    public void setZblx(String zblx) {
        this.put(zblxFieldName,zblx);
    }

    public String getJybh() {
        return obj2Str(get(jybhFieldName));
    }

    public void setJybh(String jybh) {
        this.put(jybhFieldName,jybh);
    }

    public String getHzyy(){
        return obj2Str(get(hzyyFieldName));
    }
    
    public void setHzyy(String hzyy) {
        this.put(hzyyFieldName,hzyy);
    }

    /**
     * Unlike the other numeric getters, this one parses the value's string form directly. A
     * missing f_zbgm entry throws NullPointerException, and text that is not a number throws
     * NumberFormatException. A stored 12.5 becomes "12.5" and parses back to 12.5.
     */
    public double getZbgm() {
        return Double.parseDouble(get(zbgmFieldName).toString());
    }

    /**
     * The primitive is boxed to a Double when put, so the toString-then-parse path in getZbgm
     * returns the same number.
     */
    public void setZbgm(double zbgm) {
        this.put(zbgmFieldName,zbgm);
    }

    /**
     * The three land-class breakdown getters go through obj2Double rather than parsing directly,
     * so their handling of absent entries follows that helper.
     */
    public double getZbgm0101() {
        return obj2Double(get(zbgm0101FieldName));
    }

    public void setZbgm0101(double zbgm0101) {
        this.put(zbgm0101FieldName,zbgm0101);
    }

    public double getZbgm0102() {
        return obj2Double(get(zbgm0102FieldName));
    }

    public void setZbgm0102(double zbgm0102) {
        this.put(zbgm0102FieldName,zbgm0102);
    }

    public double getZbgm0103() {
        return obj2Double(get(zbgm0103FieldName));
    }

    public void setZbgm0103(double zbgm0103) {
        this.put(zbgm0103FieldName,zbgm0103);
    }

    /**
     * Every double getter from here on reads through obj2Double, keyed by the class-qualified
     * constant, which names the same static field as the unqualified form above.
     */
    public double getLscn() {
        return obj2Double(get(Zbhz.lscnFieldName));
    }

    public void setLscn(double lscn) {
        this.put(Zbhz.lscnFieldName,lscn);
    }
    
    public double getStgm() {
        return obj2Double(get(Zbhz.stgmFieldName));
    }

    public void setStgm(double stgm) {
        this.put(Zbhz.stgmFieldName,stgm);
    }
    
    public double getCjje() {
        return obj2Double(get(Zbhz.cjjeFieldName));
    }

    public void setCjje(double cjje) {
        this.put(Zbhz.cjjeFieldName,cjje);
    }

    public String getCzlx() {
        return obj2Str(get(Zbhz.czlxFieldName));
    }

    public void setCzlx(String czlx) {
        this.put(Zbhz.czlxFieldName,czlx);
    }

    /**
     * The state is kept as a free string; no set of allowed values is checked here.
     */
    public String getState() {
        return obj2Str(get(Zbhz.stateFieldName));
    }

    public void setState(String state) {
        this.put(Zbhz.stateFieldName,state);
    }

    /**
     * The four serial-number fields are plain strings. Nothing here relates the in and out numbers
     * or the hz and cx pairs to each other.
     */
    public String getHzrklsh() {
        return obj2Str(get(Zbhz.hzrklshFieldName));
    }

    public void setHzrklsh(String hzrklsh) {
        this.put(Zbhz.hzrklshFieldName,hzrklsh);
    }

    public String getHzcklsh() {
        return obj2Str(get(Zbhz.hzcklshFieldName));
    }

    public void setHzcklsh(String hzcklsh) {
        this.put(Zbhz.hzcklshFieldName,hzcklsh);
    }
    
    public String getCxrklsh() {
        return obj2Str(get(Zbhz.cxrklshFieldName));
    }

    public void setCxrklsh(String cxrklsh) {
        this.put(Zbhz.cxrklshFieldName,cxrklsh);
    }

    public String getCxcklsh() {
        return obj2Str(get(Zbhz.cxcklshFieldName));
    }

    public void setCxcklsh(String cxcklsh) {
        this.put(Zbhz.cxcklshFieldName,cxcklsh);
    }

    /**
     * Goes through obj2Date, so the result depends on how that helper treats the stored object and
     * an absent entry.
     */
    public Date getCxTime() {
        return obj2Date(get(Zbhz.cxTimeFieldName));
    }

    /**
     * Stores the given Date under f_cx_time. Pair it with setCxUserName when both cx fields
     * describe the same action.
     */
    public void setCxTime(Date cxDate) {
        this.put(Zbhz.cxTimeFieldName,cxDate);
    }

    public String getCxUserName() {
        return obj2Str(get(Zbhz.cxUserNameFieldName));
    }

    public void setCxUserName(String cxUserName) {
        this.put(Zbhz.cxUserNameFieldName,cxUserName);
    }
}
