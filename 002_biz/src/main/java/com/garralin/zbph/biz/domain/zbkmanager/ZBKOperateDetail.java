/*
 * Maps one row of tb_zbph_zbk_czmx through JPA, and Lombok @Data generates accessors, equals and
 * hashCode over every field. The amounts gdmj, stmj and cnzb are primitive doubles, so a new
 * instance holds 0.0 for each instead of null. The two Date fields use a fixed JSON pattern, and
 * the flag fields are plain strings.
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
 * 指标库操作记录：一次入库/出库按 流水号、指标行政区、指标类型、操作类型 汇总一行，供部省同步上报。
 */
@Data
@Entity
@Table(name = "tb_zbph_zbk_czmx")
public class ZBKOperateDetail {
    @Id
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_sid")
    private String lsh;
    /**
     * 部级流水号
     */
    @Column(name = "f_sid_2")
    private String lsh_2;
    /**
     * 关联流水号
     */
    @Column(name = "f_gllsh")
    private String gllsh;
    @Column(name = "f_czlx")
    private String czlx;
    @Column(name = "f_zblx")
    private String zblx;
    @Column(name = "f_zbxzqdm")
    private String zbxzqdm;
    @Column(name = "f_zbxzqmc")
    private String zbxzqmc;
    @Column(name = "f_czxzqdm")
    private String czxzqdm;
    @Column(name = "f_czxzqmc")
    private String czxzqmc;
    @Column(name = "f_xmbh")
    private String xmbh;
    @Column(name = "f_xmmc")
    private String xmmc;
    @Column(name = "f_gdmj")
    private double gdmj;
    @Column(name = "f_stmj")
    private double stmj;
    @Column(name = "f_cnzb")
    private double cnzb;
    /**
     * 摘要
     */
    @Column(name = "f_zy")
    private String zy;
    /**
     * 部级摘要
     */
    @Column(name = "f_zy_2")
    private String zy_2;
    /**
     * The pattern and zone apply only to JSON, so a value sent without seconds fails to parse on
     * input.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @Column(name = "f_date")
    private Date date;
    @Column(name = "f_userid")
    private String userid;
    @Column(name = "f_username")
    private String username;
    /**
     * 同步标识：0 未同步
     */
    @Column(name = "f_syncflag")
    private String syncFlag;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @Column(name = "f_synctime")
    private Date syncTime;
}
