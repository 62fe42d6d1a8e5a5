/*
 * Holds a header row of tb_zbph_jzzb_jsb_zbcndx as keyed values in the inherited BaseXmxx store,
 * with typed accessors that convert through obj2Double, obj2Str and obj2Date. It extends BaseXmxx
 * directly rather than BaseZbjzXmxx. It therefore declares the shared amount and county keys
 * itself and cannot be passed where a BaseZbjzXmxx is expected.
 */
package com.garralin.zbph.biz.domain.zbjz;

import com.garralin.zbph.biz.constant.base.EnumLshType;
import com.garralin.zbph.biz.domain.base.BaseXmxx;

import java.util.Date;

/**
 * 存量倒库头表
 */
public class Zbcndx extends BaseXmxx{
	/**
	 * The total f_zbgm and the three f_zbgm_01xx amounts are separate keys. No setter here updates
	 * one from the others, so callers must keep them consistent.
	 */
	private static final String zbgmFieldName = "f_zbgm";
	private static final String zbgm0101FieldName = "f_zbgm_0101";
	private static final String zbgm0102FieldName = "f_zbgm_0102";
	private static final String zbgm0103FieldName = "f_zbgm_0103";
	/**
	 * These key strings, like f_stgm and f_lscn below, equal those in BaseZbjzXmxx, so both
	 * classes address the same columns by the same names.
	 */
	private static final String zbxzqmcFieldName = "f_zbxzqmc";
	private static final String zbxzqdmFieldName = "f_zbxzqdm";
	private static final String stgmFieldName = "f_stgm";
	private static final String lscnFieldName = "f_lscn";
	/**
	 * The f_dx* keys hold a state, date, type and serial number as plain strings and a date, and
	 * no allowed codes are checked here.
	 */
	private static final String dxstateFieldName	 = "f_dxstate";
	private static final String dxdateFieldName	 = "f_dxdate";
	private static final String dxtypeFieldName	 = "f_dxtype";
	private static final String dxlshFieldName	 = "f_dxlsh";
	private static final String fromtypeFieldName	 = "f_fromtype";
	private static final String userLevelFieldName	= "f_userlevel";
	private static final String zblxFieldName = "f_zblx";
	private static final String cndxdateFieldName = "f_cndxdate";
	
	/**
	 * Overrides the base method with the fixed ZBCNDX constant, which identifies this record type
	 * wherever the base type is used.
	 */
	@Override
	public EnumLshType getLshType() {
		return EnumLshType.ZBCNDX;
	}
	
    public String getZBXzqmc() {
	    return obj2Str(get(zbxzqmcFieldName));
    }

    public void setZBXzqmc(String zbxzqmc) {
	    put(zbxzqmcFieldName, zbxzqmc);
    }
    
    public String getZBXzqdm() {
	    return obj2Str(get(zbxzqdmFieldName));
    }

    public void setZBXzqdm(String zbxzqdm) {
	    put(zbxzqdmFieldName, zbxzqdm);
    }
    
    public double getZbgm() {
    	return obj2Double(get(zbgmFieldName));
    }
    
    /**
     * These setters take a primitive double, so a boxed value is always stored and null cannot be
     * set through them.
     */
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
    
    public double getLscn() {
    	return obj2Double(get(lscnFieldName));
    }
    
    public void setLscn(double lscn) {
    	put(lscnFieldName, lscn);
    }
    
    public double getStgm() {
    	return obj2Double(get(stgmFieldName));
    }
    
    public void setStgm(double stgm) {
    	put(stgmFieldName, stgm);
    }
    
    public String getDxstate() {
    	return obj2Str(get(dxstateFieldName));
    }
    
    public void setDxstate(String dxstate) {
    	 put(dxstateFieldName, dxstate);
    }
    
    public Date getDxdate() {
    	return obj2Date(get(dxdateFieldName));
    }
    
    public void setDxdate(Date dxdate) {
    	put(dxdateFieldName, dxdate);
    }
    
    public String getDxtype() {
    	return obj2Str(get(dxtypeFieldName));
    }
    
    public void setDxtype(String dxtype) {
    	put(dxtypeFieldName, dxtype);
    }
    
    public String getDxlsh() {
    	return obj2Str(get(dxlshFieldName));
    }
    
    public void setDxlsh(String dxlsh) {
    	put(dxlshFieldName, dxlsh);
    }
    
  	public String getFromtype() {
  		return obj2Str(get(fromtypeFieldName)); 
  	}
  	
  	public void setFromtype(String fromtype) {
  		put(fromtypeFieldName,fromtype); 
  	}
  	
  	public String getUserLevel() {
  		return obj2Str(get(userLevelFieldName)); 
  	}
  	
  	public void setUserLevel(String userLevel) {
  		put(userLevelFieldName,userLevel);  
  	}
  	
  	/**
  	 * Unlike the other getters, this one passes "01" as the fallback argument of obj2Str, so
  	 * f_zblx is the only key in this class with a default supplied.
  	 */
  	public String getZblx() {
  		return obj2Str(get(zblxFieldName),"01"); 
  	}
  	
  	public void setZblx(String zblx) {
  		put(zblxFieldName,zblx); 
  	}
  	
  	public Date getCndxdate() {
  		return obj2Date(get(cndxdateFieldName));
  	}
  	
  	public void setCndxdate(Date cndxdate) {
  		put(cndxdateFieldName,cndxdate);  
  	}
    
    /**
     * This method is static, so it is called on the class with no instance. The name is hard-coded
     * here instead of held in a constant as in Zbjdrk.
     */
    public static String getTableName() {
        return "tb_zbph_jzzb_jsb_zbcndx";
    }
}
