/*
 * Maps tb_zbph_sync_zbczmx through JPA with Lombok accessors and a caller-assigned id. One row
 * holds a serial number, the source and operating region, three nullable amounts and a processing
 * status.
 */
package com.garralin.zbph.biz.domain.zbsync;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 部级指标操作明细（getAllzbczmx 下行数据）；czzt 处理状态，0 未处理。
 */
@Data
@Entity
@Table(name = "tb_zbph_sync_zbczmx")
public class ZbczmxSyncDetail {
    @Id
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_lsh")
    private String lsh;

    @Column(name = "f_czlx")
    private String czlx;

    @Column(name = "f_cbzbxzqdm")
    private String cbzbxzqdm;

    @Column(name = "f_cbzbxzqmc")
    private String cbzbxzqmc;

    @Column(name = "f_czxzqdm")
    private String czxzqdm;

    @Column(name = "f_czxzqmc")
    private String czxzqmc;

    @Column(name = "f_zblx")
    private String zblx;

    @Column(name = "f_zbgm")
    private Double zbgm;

    @Column(name = "f_stgm")
    private Double stgm;

    @Column(name = "f_lscn")
    private Double lscn;

    @Column(name = "f_zy")
    private String zy;

    @Column(name = "f_czrq")
    private Date czrq;

    @Column(name = "f_czr")
    private String czr;

    /**
     * gllsh is plain text with no JPA relation, so any link to another row has to be resolved by a
     * query.
     */
    @Column(name = "f_gllsh")
    private String gllsh;

    /**
     * czzt is a boxed Integer, so a row can hold null as well as 0, and a filter that tests only
     * for 0 will skip null rows.
     */
    @Column(name = "f_czzt")
    private Integer czzt;

    /**
     * syncTime is separate from czrq and has no JSON pattern.
     */
    @Column(name = "f_sync_time")
    private Date syncTime;
}
