/*
 * Maps tb_zbph_sync_jczbk through JPA with Lombok accessors, one row per recorded summary, with an
 * id set by the caller. Every amount is nullable, and the year, method and remark fields are text.
 */
package com.garralin.zbph.biz.domain.zbsync;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 基础指标库同步记录：每次同步的汇总数（由 JczbkSyncParam 复制，不含明细）。
 */
@Data
@Entity
@Table(name = "tb_zbph_sync_jczbk")
public class JczbkSyncDetail {
    @Id
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_xzqdm")
    private String xzqdm;

    @Column(name = "f_xzqmc")
    private String xzqmc;

    /**
     * Every amount here is a boxed Double, while JzzbSync uses primitive double for the same ycbk,
     * ygjtc, cn and qz columns. So a missing value stays null here but becomes 0.0 there.
     */
    @Column(name = "f_ycbkslzb")
    private Double ycbkslzb;

    @Column(name = "f_ycbkstzb")
    private Double ycbkstzb;

    @Column(name = "f_ycbklscn")
    private Double ycbklscn;

    @Column(name = "f_ygjtcslzb")
    private Double ygjtcslzb;

    @Column(name = "f_ygjtcstzb")
    private Double ygjtcstzb;

    @Column(name = "f_ygjtclscn")
    private Double ygjtclscn;

    @Column(name = "f_xrkbcgdzb")
    private Double xrkbcgdzb;

    @Column(name = "f_cnslzb")
    private Double cnslzb;

    @Column(name = "f_cnstzb")
    private Double cnstzb;

    @Column(name = "f_cnlscn")
    private Double cnlscn;

    @Column(name = "f_qzslzb")
    private Double qzslzb;

    @Column(name = "f_qzstzb")
    private Double qzstzb;

    @Column(name = "f_qzlscn")
    private Double qzlscn;

    /**
     * gxsj and sjjhsj are separate timestamps, and neither has a JSON pattern.
     */
    @Column(name = "f_gxsj")
    private Date gxsj;

    /**
     * zbnd is a String, so filters must pass the year as text.
     */
    @Column(name = "f_zbnd")
    private String zbnd;

    @Column(name = "f_jzfs")
    private String jzfs;

    @Column(name = "f_bz")
    private String bz;

    /** 数据交换时间 */
    @Column(name = "f_sjjhsj")
    private Date sjjhsj;
}
