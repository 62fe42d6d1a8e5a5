/*
 * Maps tb_zbph_sync_hiszb through JPA and Lombok, and the id is assigned by the caller. A merge
 * with an id that already exists updates that row instead of adding a second one.
 */
package com.garralin.zbph.biz.domain.zbsync;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 部级历史指标入库流水明细（getHistoryDetails 下行数据），主键为部级明细的 id。
 */
@Data
@Entity
@Table(name = "tb_zbph_sync_hiszb")
public class HiszbSync {
    @Id
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_xzqdm")
    private String xzqdm;

    @Column(name = "f_xzqmc")
    private String xzqmc;

    @Column(name = "f_lsh")
    private String lsh;

    @Column(name = "f_czlx")
    private String czlx;

    @Column(name = "f_zblx")
    private String zblx;

    /**
     * zbgm, stgm and lscn are boxed Double, so any of them may be null and must be checked before
     * arithmetic.
     */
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
}
