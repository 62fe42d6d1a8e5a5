/*
 * Abstract base for records that keep their values in the inherited key-value store instead of
 * fields. Each getter reads a column-named key through get and converts it with obj2Double,
 * obj2Str or obj2Date. Each setter writes the value back through put. Subclasses add only their
 * table name and serial-number type, so any key added here is available to every one of them.
 */
package com.garralin.zbph.biz.domain.zbjz;

import com.garralin.zbph.biz.domain.base.BaseXmxx;

import java.util.Date;

/**
 * <p>
 * 项目信息基类
 * </p>
 *
 */
public abstract class BaseZbjzXmxx extends BaseXmxx {
	/**
	 * These keys are also column names: f_zbgm, f_stgm, f_lscn, f_rklsh and f_rkdate match the
	 * columns mapped on BaseZbjzMx, so header and detail rows use the same names for these values.
	 */
	private static final String zbgmFieldName = "f_zbgm";
	private static final String stgmFieldName = "f_stgm";
	private static final String lscnFieldName = "f_lscn";
	private static final String rkstateFieldName = "f_rkstate";
	private static final String rklshFieldName = "f_rklsh";
	private static final String rkdateFieldName = "f_rkdate";
	private static final String zbxzqdmFieldName = "f_zbxzqdm";//县级代码
	private static final String zbxzqmcFieldName = "f_zbxzqmc";//县级名称
	
	private static final String yjdzbgmFieldName = "f_yjdzbgm";//预借地指标量
	private static final String yjdstgmFieldName = "f_yjdstgm";//预借地实占指标量
	private static final String yjdlscnFieldName =  "f_yjdlscn";//预借地历史存量
	
	public double getZbgm() {
		return obj2Double(get(zbgmFieldName));
	}
	
	/**
	 * Because these setters take a primitive double, a boxed Double is always stored, and null
	 * cannot be written through them.
	 */
	public void setZbgm(double v) {
		put(zbgmFieldName, v);
	}
	
	public double getStgm() {
		return obj2Double(get(stgmFieldName));
	}
	
	public void setStgm(double v) {
		put(stgmFieldName, v);
	}
	
	public double getLscn() {
		return obj2Double(get(lscnFieldName));
	}
	
	public void setLscn(double v) {
		put(lscnFieldName, v);
	}
	
	public String getRkstate() {
		return obj2Str(get(rkstateFieldName));
	}
	
	public void setRkstate(String v) {
		put(rkstateFieldName, v);
	}
	
	public String getRklsh() {
		return obj2Str(get(rklshFieldName));
	}
	
	public void setRklsh(String v) {
		put(rklshFieldName, v);
	}
	
	public Date getRkdate() {
		return obj2Date(get(rkdateFieldName));
	}
	
	public void setRkdate(Date v) {
		put(rkdateFieldName, v);
	}
	
	public String getZBXzqdm() {
		return obj2Str(get(zbxzqdmFieldName));
	}
	
	public void setZBXzqdm(String v) {
		put(zbxzqdmFieldName, v);
	}
	
	public String getZBXzqmc() {
		return obj2Str(get(zbxzqmcFieldName));
	}
	
	public void setZBXzqmc(String v) {
		put(zbxzqmcFieldName, v);
	}
	
	public double getYjdzbgm() {
		return obj2Double(get(yjdzbgmFieldName));
	}
	
	public void setYjdzbgm(double v) {
		put(yjdzbgmFieldName, v);
	}
	
	public double getYjdstgm() {
		return obj2Double(get(yjdstgmFieldName));
	}
	
	public void setYjdstgm(double v) {
		put(yjdstgmFieldName, v);
	}
	
	public double getYjdlscn() {
		return obj2Double(get(yjdlscnFieldName));
	}
	
	public void setYjdlscn(double v) {
		put(yjdlscnFieldName, v);
	}
}
