/*
 * Holds one 省调度流水 entry in the keyed store inherited from BaseXmxx. Setters put values under f_
 * column names, and getters convert them back through obj2Str, obj2Double or obj2Date. It uses the
 * same f_zbgm, f_stgm, f_lscn and f_zblx key strings as Zbjy and the same ZBJY serial-number type
 * as Zbjy and ZbjyYssj. getTableName points it at tb_zbph_zbjy_sdls.
 */
package com.garralin.zbph.biz.domain.zbjy;

import com.garralin.zbph.biz.constant.base.EnumLshType;
import com.garralin.zbph.biz.domain.base.BaseXmxx;

import java.util.Date;

/**
 * @Description: 占补交易-省调度流水
 */
public class ZbjySdls extends BaseXmxx {
    
    /**
     * All keys here are private, unlike Zbjy.jybhFieldName, so other code reaches these values
     * only through the accessors.
     */
    private static final String czlxFieldName = "f_czlx";
    
    private static final String zbgmFieldName = "f_zbgm";
    
    private static final String stgmFieldName = "f_stgm";
    
    private static final String lscnFieldName = "f_lscn";
    
    private static final String zblxFieldName = "f_zblx";
    
    private static final String sdlshFieldName = "f_sdlsh";
    
    private static final String czjgFieldName = "f_czjg";
    
    private static final String czsmFieldName = "f_czsm";
    
    private static final String cztimeFieldName = "f_cztime";
    
    private static final String yssjFieldName = "f_yssj";
    
	public static String getTableName() {
		return "tb_zbph_zbjy_sdls";
	}
	
	@Override
	public EnumLshType getLshType() {
		return EnumLshType.ZBJY;
	}

	/**
	 * 调度操作类别 TP:推送 TG：调度通过、 TB调度不通过、 TR：调度需调整 CP：操作确认 CPNT：操作确认结果提交
	 */
	public String getCzlx() {
		// Returns the stored code as it is; nothing here checks it against the listed operation
		// codes.
		return obj2Str(get(czlxFieldName));
	}

	public void setCzlx(String czlx) {
		put(czlxFieldName, czlx);
	}

	/**
	 * 推送片区指标规模
	 * 
	 * @return
	 */
	public double getZbgm() {
		return obj2Double(get(zbgmFieldName));
	}

	/**
	 * A primitive double parameter means a null can never be stored here through this setter.
	 */
	public void setZbgm(double zbgm) {
		put(zbgmFieldName, zbgm);
	}

	/**
	 * 推送耕地实体规模
	 * 
	 * @return
	 */
	public double getStgm() {
		return obj2Double(get(stgmFieldName));
	}

	public void setStgm(double stgm) {
		put(stgmFieldName, stgm);
	}

	/**
	 * 推送临时耕种面积
	 * 
	 * @return
	 */
	public double getLscn() {
		return obj2Double(get(lscnFieldName));
	}

	public void setLscn(double lscn) {
		put(lscnFieldName, lscn);
	}

	/**
	 * 02:生态
	 * 
	 * @return
	 */
	public String getZblx() {
		// Passes "01" to obj2Str as the default, the same default Zbjy.getZblx uses, so both
		// classes read an unset type the same way.
		return obj2Str(get(zblxFieldName), "01");
	}

	public void setZblx(String zblx) {
		put(zblxFieldName, zblx);
	}

	/**
	 * 调度方提交调度流水号
	 * 
	 * @return
	 */
	public String getSdlsh() {
		return obj2Str(get(sdlshFieldName));
	}

	public void setSdlsh(String sdlsh) {
		put(sdlshFieldName, sdlsh);
	}

	/**
	 * 调度描述
	 * 
	 * @return
	 */
	public String getCzjg() {
		return obj2Str(get(czjgFieldName));
	}

	public void setCzjg(String czjg) {
		put(czjgFieldName, czjg);
	}

	/**
	 * 操作说明
	 * 
	 * @return
	 */
	public String getCzsm() {
		return obj2Str(get(czsmFieldName));
	}

	public void setCzsm(String czsm) {
		put(czsmFieldName, czsm);
	}

	/**
	 * 操作时间
	 * 
	 * @return
	 */
	public Date getCztime() {
		return obj2Date(get(cztimeFieldName));
	}

	public void setCztime(Date cztime) {
		put(cztimeFieldName, cztime);
	}
	
	/**
	 * 云上标识
	 * 
	 * @return
	 */
	public String getYssj() {
		// This value is read and written as a String, not converted with obj2Date like cztime.
		return obj2Str(get(yssjFieldName));
	}

	public void setYssj(String yssj) {
		put(yssjFieldName, yssj);
	}
    
}
