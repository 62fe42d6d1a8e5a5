/*
 * Holds one 中调数据 notice in the keyed store inherited from BaseXmxx, kept in tb_zbph_zbjy_yssj
 * under the ZBJY serial-number type. Its jybh key is the same f_jybh string that Zbjy uses. Every
 * accessor goes through get and put, with obj2Str or obj2Date converting on the way out.
 */
package com.garralin.zbph.biz.domain.zbjy;

import com.garralin.zbph.biz.constant.base.EnumLshType;
import com.garralin.zbph.biz.domain.base.BaseXmxx;

import java.util.Date;

/**
 * @Description: 中调数据-平台告知
 */
public class ZbjyYssj extends BaseXmxx {
    
    /**
     * Every key in this class is public, so other code can refer to these column names directly.
     */
    public static final String jybhFieldName = "f_jybh";
    
    public static final String tslxFieldName = "f_tslx";//提示类型
    
    public static final String yssjFieldName = "f_yssj";
    
    public static final String tstimeFieldName = "f_tstime";//提示时间
    
    public static final String clstateFieldName = "f_clstate";//处理状态 1-未处理，2-处理中，3-处理完
    
    public static final String cljgFieldName = "f_cljg";
    
    public static final String cltimeFieldName = "f_cltime";//处理时间
    
	public static String getTableName() {
		return "tb_zbph_zbjy_yssj";
	}
	
	@Override
	public EnumLshType getLshType() {
		return EnumLshType.ZBJY;
	}
	
	/**
	 * 交易编号
	 * @return
	 */
	public String getJybh(){
		return obj2Str(get(jybhFieldName));
	}
	public void setJybh(String jybh){
		put(jybhFieldName, jybh);
	}
    
	/**
	 * 提示类型
	 * @return
	 */
	public String getTslx(){
		return obj2Str(get(tslxFieldName));
	}
	public void setTslx(String tslx){
		put(tslxFieldName, tslx);
	}
	
	/**
	 * 云上时间
	 * @return
	 */
	public String getYssj(){
		// Unlike tstime and cltime, this value is kept and returned as a String rather than
		// converted with obj2Date.
		return obj2Str(get(yssjFieldName));
	}
	public void setYssj(String yssj){
		put(yssjFieldName, yssj);
	}
	/**
	 * 提示时间
	 * @return
	 */
	public Date getTstime(){
		return obj2Date(get(tstimeFieldName));
	}
	public void setTstime(Date tstime){
		put(tstimeFieldName, tstime);
	}
	/**
	 * 处理状态
	 * @return
	 */
	public String getClstate(){
		// Returns the stored string unchecked; nothing here limits it to the 1, 2 and 3 codes
		// listed beside clstateFieldName.
		return obj2Str(get(clstateFieldName));
	}
	public void setClstate(String clstate){
		put(clstateFieldName, clstate);
	}
	
	/**
	 * 处理结果
	 * @return
	 */
	public String getCljg(){
		return obj2Str(get(cljgFieldName));
	}
	public void setCljg(String cljg){
		put(cljgFieldName, cljg);
	}
	/**
	 * 处理时间
	 * @return
	 */
	public Date getCltime(){
		return obj2Date(get(cltimeFieldName));
	}
	public void setCltime(Date cltime){
		put(cltimeFieldName, cltime);
	}

}
