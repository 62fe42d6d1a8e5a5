/*
 * Maps one row of tb_zbph_zbk_ckmx through JPA, with Lombok generating accessors and value-based
 * equals and hashCode. Its fields match ZBKOutputDetailGC column for column, so a column added or
 * renamed here must be mirrored there to keep the two types interchangeable field for field. The
 * amounts are primitive doubles and the two timestamps share one JSON pattern.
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
 * 指标库出库明细：每行从一个指标（zbid）取出的量，sid 为出库流水号。
 */
@Data
@Entity
@Table(name = "tb_zbph_zbk_ckmx")
public class ZBKOutputDetail {
    /**
     * The id is assigned by the caller, because no generation strategy is declared.
     */
    @Id
    @Column(name = "f_id")
    private String id;
    /**
     * 批次流水号
     */
    @Column(name = "f_sid")
    private String sid;
    /**
     * 指标id（入库明细id）
     */
    @Column(name = "f_zbid")
    private String zbid;
    @Column(name = "f_czlx")
    private String czlx;
    @Column(name = "f_zblx")
    private String zblx;
    @Column(name = "f_zbxmbh")
    private String zbxmbh;
    @Column(name = "f_zbxmmc")
    private String zbxmmc;
    @Column(name = "f_zbdkbh")
    private String zbdkbh;
    @Column(name = "f_zbdkmc")
    private String zbdkmc;
    /**
     * zbgddb is a primitive double here, while the zgck details keep bcgddb as an Integer, so
     * copying between them needs a conversion.
     */
    @Column(name = "f_zbgddb")
    private double zbgddb;
    @Column(name = "f_zbxzqdm")
    private String zbxzqdm;
    @Column(name = "f_zbxzqmc")
    private String zbxzqmc;
    @Column(name = "f_dkxzqdm")
    private String dkxzqdm;
    @Column(name = "f_dkxzqmc")
    private String dkxzqmc;
    /**
     * 出库去向行政区
     */
    @Column(name = "f_ckxzqdm")
    private String ckxzqdm;
    @Column(name = "f_ckxzqmc")
    private String ckxzqmc;
    @Column(name = "f_czxzqdm")
    private String czxzqdm;
    @Column(name = "f_czxzqmc")
    private String czxzqmc;
    /**
     * 使用指标的项目
     */
    @Column(name = "f_xmbh")
    private String xmbh;
    @Column(name = "f_xmmc")
    private String xmmc;
    /**
     * gdmj, stmj and cnzb are primitive, so a new row starts at 0.0 for each amount and can never
     * report null.
     */
    @Column(name = "f_gdmj")
    private double gdmj;
    @Column(name = "f_stmj")
    private double stmj;
    @Column(name = "f_cnzb")
    private double cnzb;
    /**
     * date and operDate are two separate timestamps. Both serialize as yyyy-MM-dd HH:mm:ss in
     * GMT+8, so JSON input in any other layout is rejected.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @Column(name = "f_date")
    private Date date;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @Column(name = "f_operdate")
    private Date operDate;
    @Column(name = "f_userid")
    private String userid;
    @Column(name = "f_username")
    private String username;
}
