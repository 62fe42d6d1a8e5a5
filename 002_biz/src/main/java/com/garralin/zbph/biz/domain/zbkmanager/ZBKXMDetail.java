/*
 * Maps the view v_zbph_zbk_xmmx through JPA with Lombok accessors, keyed by xmbh. Because the
 * project code is the identity, two view rows with the same xmbh resolve to one entity within a
 * persistence context. The breakdown fields use the same names as ZBKUseDetail, so values can be
 * compared field for field.
 */
package com.garralin.zbph.biz.domain.zbkmanager;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 指标库项目汇总（只读视图 v_zbph_zbk_xmmx）：按项目编号合计入库、剩余、已用、锁定量。
 */
@Data
@Entity
@Table(name = "v_zbph_zbk_xmmx")
public class ZBKXMDetail {
    /**
     * xmbh is the only key, so the view must return at most one row per project code.
     */
    @Id
    @Column(name = "f_xmbh")
    private String xmbh;
    @Column(name = "f_xmmc")
    private String xmmc;
    @Column(name = "f_zbxzqdm")
    private String zbxzqdm;
    @Column(name = "f_zbxzqmc")
    private String zbxzqmc;
    /**
     * The date serializes as yyyy-MM-dd HH:mm:ss in GMT+8.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @Column(name = "f_date")
    private Date date;
    @Column(name = "f_gdmj")
    private double gdmj;
    @Column(name = "f_stmj")
    private double stmj;
    @Column(name = "f_cnzb")
    private double cnzb;
    /**
     * These nine fields carry the same sy, yy and sd suffixes as the columns of tb_zbph_zbk_sytj,
     * so gdmjsy here lines up with gdmjsy in ZBKUseDetail.
     */
    @Column(name = "f_gdmj_sy")
    private double gdmjsy;
    @Column(name = "f_gdmj_yy")
    private double gdmjyy;
    @Column(name = "f_gdmj_sd")
    private double gdmjsd;
    @Column(name = "f_stmj_sy")
    private double stmjsy;
    @Column(name = "f_stmj_yy")
    private double stmjyy;
    @Column(name = "f_stmj_sd")
    private double stmjsd;
    @Column(name = "f_cnzb_sy")
    private double cnzbsy;
    @Column(name = "f_cnzb_yy")
    private double cnzbyy;
    @Column(name = "f_cnzb_sd")
    private double cnzbsd;
}
