/*
 * Plain data holder; Lombok @Data generates its getters, setters, equals, hashCode and toString,
 * and the implicit no-arg constructor is its only one.
 */
package com.garralin.zbph.biz.dto.zbjy;

import lombok.Data;

/**
 * 指标空间量按指标类型统计
 */
@Data
public class ZbjyZbkgltjDTO {
	
	
	private String zbxzqmc;
	
	private String zbxzqdm;
	
	private String pcode;
	
	private String zblx;
	
	/**
	 * The amounts are primitive doubles, so unset values read as 0.0, never null.
	 */
	private double sygd;
	
	private double syst;

	private double rkgd;
	
	private double rkst;
	
	private double ckgd;
	
	private double ckst;
	
	private double sdgd;
	
	private double sdst;
	
	private double rkcn;
	
	private double ckcn;
	
	private double sdcn;
	
	private double sycn;
	
	/**
	 * Lombok keeps the underscore in accessor names, for example getSdgd_zbjysd.
	 */
	private double sdgd_zbjysd;
	
	private double sdst_zbjysd;
	
	private double sdcn_zbjysd;
	
	private double sdgd_zbjydjy;
	
	private double sdst_zbjydjy;
	
	private double sdcn_zbjydjy;
}
