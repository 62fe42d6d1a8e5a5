/*
 * Stores project name and number under the f_xmmc and f_xmbh keys, so project-based subclasses
 * read these inherited accessors from those columns.
 */
package com.garralin.zbph.biz.domain.zbjz;

public abstract class BaseZbjzProjectXmxx extends BaseZbjzXmxx {
	private static final String xmmcFieldName = "f_xmmc";
	private static final String xmbhFieldName = "f_xmbh";
	
	@Override
	public String getXmmc() {
		return obj2Str(get(xmmcFieldName));
	}
	
	@Override
	public void setXmmc(String v) {
		put(xmmcFieldName, v);
	}
	
	@Override
	public String getXmbh() {
		return obj2Str(get(xmbhFieldName));
	}
	
	@Override
	public void setXmbh(String v) {
		put(xmbhFieldName, v);
	}
}
