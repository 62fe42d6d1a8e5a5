/*
 * Holds one 占补交易 record as values in the keyed store inherited from BaseXmxx rather than in Java
 * fields. Each setter puts a value under its f_ column name, and each getter reads it back through
 * obj2Str, obj2Double or obj2Date. The static getTableName gives the table tb_zbph_zbjy_jytz, and
 * getLshType ties the record to EnumLshType.ZBJY, the same type that ZbjySdls and ZbjyYssj return.
 * Because the keys are plain strings, renaming a constant changes the entry a value is stored
 * under and read from.
 */
package com.garralin.zbph.biz.domain.zbjy;

import com.garralin.zbph.biz.constant.base.EnumLshType;
import com.garralin.zbph.biz.domain.base.BaseXmxx;

import java.util.Date;

/**
 * @Description: 占补交易
 */
public class Zbjy extends BaseXmxx {

    /**
     * This is the only key declared public, so code outside the class can refer to the jybh key by
     * name; ZbjyYssj declares the same f_jybh string.
     */
    public static final String jybhFieldName = "f_jybh";
    
    /**
     * The remaining keys are private and reached only through their getter and setter below; put
     * and get must use the identical string, or the getter reads a different entry.
     */
    private static final String jystateFieldName = "f_jystate";
    
    private static final String cjdateFieldName = "f_cjdate";
    
    private static final String zbgmFieldName = "f_zbgm";
    
    /**
     * The three f_zbgm_01xx keys are stored and read separately from f_zbgm; nothing in this class
     * adds them up or checks them against that total.
     */
    private static final String zbgm0101FieldName = "f_zbgm_0101";
    
    private static final String zbgm0102FieldName = "f_zbgm_0102";
    
    private static final String zbgm0103FieldName = "f_zbgm_0103";
    
    private static final String stgmFieldName = "f_stgm";
    
    private static final String lscnFieldName = "f_lscn";
    
    private static final String zblxFieldName = "f_zblx";
    
    /**
     * Keys with the mrf prefix and, further down, the mcf prefix are distinct entries; setting one
     * never fills the other.
     */
    private static final String mrfdwFieldName = "f_mrfdw";
    
    private static final String mrfxzqdmFieldName = "f_mrfxzqdm";
    
    private static final String mrfxzqmcFieldName = "f_mrfxzqmc";
    
    private static final String mrfshxydmFieldName = "f_mrfshxydm";
    
    private static final String yhzzbgmFieldName = "f_yhzzbgm";
    
    private static final String yhzstgmFieldName = "f_yhzstgm";
    
    private static final String yhzlscnFieldName = "f_yhzlscn";
    
    private static final String cjjeFieldName = "f_cjje";
    
    private static final String mcfxzqdmFieldName = "f_mcfxzqdm";
    
    private static final String mcfxzqmcFieldName = "f_mcfxzqmc";
    
	/**
	 * This method is static, so it is not overridden; each subclass declares its own, and callers
	 * must name the class to get the right table.
	 */
	public static String getTableName() {
		return "tb_zbph_zbjy_jytz";
	}
	
	@Override
	public EnumLshType getLshType() {
		return EnumLshType.ZBJY;
	}
	
	public String getJybh() {
    	return obj2Str(get(jybhFieldName));
    }
    public void setJybh(String jybh) {
    	put(jybhFieldName, jybh);
    }
    
    public String getJystate() {
    	return obj2Str(get(jystateFieldName));
    }
    public void setJystate(String jystate) {
    	put(jystateFieldName, jystate);
    }

    public Date getCjdate() {
    	return obj2Date(get(cjdateFieldName));
    }
    public void setCjdate(Date cjdate) {
    	put(cjdateFieldName, cjdate);
    }
    
    /**
     * Setters take a primitive double, so a value stored through them is never null; what the
     * getter returns for a key that was never set is decided by obj2Double.
     */
    public double getZbgm() {
    	return obj2Double(get(zbgmFieldName));
    }
    public void setZbgm(double zbgm) {
    	put(zbgmFieldName, zbgm);
    }
    
    public double getZbgm0101() {
        return obj2Double(get(zbgm0101FieldName));
    }
    public void setZbgm0101(double zbgm0101) {
        put(zbgm0101FieldName, zbgm0101);
    }
    
    public double getZbgm0102() {
        return obj2Double(get(zbgm0102FieldName));
    }
    public void setZbgm0102(double zbgm0102) {
        put(zbgm0102FieldName, zbgm0102);
    }
    
    public double getZbgm0103() {
        return obj2Double(get(zbgm0103FieldName));
    }
    public void setZbgm0103(double zbgm0103) {
        put(zbgm0103FieldName, zbgm0103);
    }
    
    public double getStgm() {
    	return obj2Double(get(stgmFieldName));
    }
    public void setStgm(double stgm) {
    	put(stgmFieldName, stgm);
    }
    
    public double getLscn() {
    	return obj2Double(get(lscnFieldName));
    }
    public void setLscn(double lscn) {
    	put(lscnFieldName, lscn);
    }
    
    /**
     * Passes "01" to obj2Str as the default to use in place of the stored value; ZbjySdls.getZblx
     * uses the same default.
     */
    public String getZblx() {
    	return obj2Str(get(zblxFieldName), "01");
    }
    public void setZblx(String zblx) {
    	put(zblxFieldName, zblx);
    }
    
    public String getMrfdw() {
        return obj2Str(get(mrfdwFieldName));
    }
    public void setMrfdw(String mrfdw) {
        put(mrfdwFieldName, mrfdw);
    }
    public String getMrfxzqdm() {
        return obj2Str(get(mrfxzqdmFieldName));
    }
    public void setMrfxzqdm(String mrfxzqdm) {
        put(mrfxzqdmFieldName, mrfxzqdm);
    }
    
    public String getMrfxzqmc() {
        return obj2Str(get(mrfxzqmcFieldName));
    }
    public void setMrfxzqmc(String mrfxzqmc) {
        put(mrfxzqmcFieldName, mrfxzqmc);
    }
    
    public String getMrfshxydm() {
        return obj2Str(get(mrfshxydmFieldName));
    }
    public void setMrfshxydm(String mrfshxydm) {
        put(mrfshxydmFieldName, mrfshxydm);
    }
    
    public double getYhzzbgm() {
        return obj2Double(get(yhzzbgmFieldName));
    }
    public void setYhzzbgm(double yhzzbgm) {
        put(yhzzbgmFieldName, yhzzbgm);
    }
    
    public double getYhzstgm() {
        return obj2Double(get(yhzstgmFieldName));
    }
    public void setYhzstgm(double yhzstgm) {
        put(yhzstgmFieldName, yhzstgm);
    }
    
    public double getYhzlscn() {
        return obj2Double(get(yhzlscnFieldName));
    }
    public void setYhzlscn(double yhzlscn) {
        put(yhzlscnFieldName, yhzlscn);
    }
    
    public double getCjje() {
        return obj2Double(get(cjjeFieldName));
    }
    public void setCjje(double cjje) {
        put(cjjeFieldName, cjje);
    }
    
    public String getMcfxzqdm() {
        return obj2Str(get(mcfxzqdmFieldName));
    }
    public void setMcfxzqdm(String mcfxzqdm) {
        put(mcfxzqdmFieldName, mcfxzqdm);
    }
    
    public String getMcfxzqmc() {
        return obj2Str(get(mcfxzqmcFieldName));
    }
    public void setMcfxzqmc(String mcfxzqmc) {
        put(mcfxzqmcFieldName, mcfxzqmc);
    }

}
