/*
 * Maps tb_zbph_sync_zbsx through JPA with Lombok accessors, with an id assigned by the caller.
 */
package com.garralin.zbph.biz.domain.zbsync;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 部级下达的指标上限（getZbsx 下行数据），每次获取新增一条。
 */
@Data
@Entity
@Table(name = "tb_zbph_sync_zbsx")
public class ZbsxSyncDetail {
    @Id
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_xzqdm")
    private String xzqdm;

    @Column(name = "f_xzqmc")
    private String xzqmc;

    /**
     * zbnd is text, so it must be compared as a string.
     */
    @Column(name = "f_zbnd")
    private String zbnd;

    /** 指标报备入库上限 */
    @Column(name = "f_zbbbrksx")
    private Double zbbbrksx;

    @Column(name = "f_xdsj")
    private Date xdsj;

    @Column(name = "f_sync_time")
    private Date syncTime;
}
