/*
 * Maps one entry record of the indicator store as a JPA entity with Lombok accessors. It carries
 * the serial number, the source record for transferred or undone entries, three regions
 * (indicator, operation and parcel), project and parcel details, and the cultivated, paddy and
 * capacity amounts. Each of these amounts has its own geometry. Remaining amounts are not stored
 * here.
 */
package com.garralin.zbph.biz.domain.zbkmanager;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.supoort.JsonGeometryDeserialize;
import com.garralin.zbph.biz.supoort.JsonGeometrySerializer;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

import org.locationtech.jts.geom.Geometry;

/**
 * 指标库入库明细：每条入库记录即一个指标地块（zbid = id），剩余量记在 ZBKUseDetail。
 */
@Data
@Entity
@Table(name = "tb_zbph_zbk_rkmx")
public class ZBKInputDetail {
    @Id
    @Column(name = "f_id")
    private String id;
    /**
     * 入库流水号
     */
    @Column(name = "f_sid")
    private String lsh;
    /**
     * 来源出库明细id（调剂、撤销入库）
     */
    @Column(name = "f_srcid")
    private String srcid;
    @Column(name = "f_czlx")
    private String czlx;
    @Column(name = "f_zblx")
    private String zblx;
    @Column(name = "f_rklx")
    private String rklx;
    @Column(name = "f_zbxzqdm")
    private String zbxzqdm;
    @Column(name = "f_zbxzqmc")
    private String zbxzqmc;
    @Column(name = "f_czxzqdm")
    private String czxzqdm;
    @Column(name = "f_czxzqmc")
    private String czxzqmc;
    @Column(name = "f_dkxzqdm")
    private String dkxzqdm;
    @Column(name = "f_dkxzqmc")
    private String dkxzqmc;
    @Column(name = "f_xmbh")
    private String xmbh;
    @Column(name = "f_xmmc")
    private String xmmc;
    /**
     * The completion date is serialized as a date only, while date and operDate below include the
     * time as well.
     */
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    @Column(name = "f_xmjgysrq")
    private Date xmjgysrq;
    @Column(name = "f_dkid")
    private String dkid;
    @Column(name = "f_dkbh")
    private String dkbh;
    @Column(name = "f_dkmc")
    private String dkmc;
    @Column(name = "f_dlbm")
    private String dlbm;
    @Column(name = "f_dlmc")
    private String dlmc;
    /**
     * Primitive doubles read 0 when unset, so in JSON a zero cannot be told apart from a missing
     * value.
     */
    @Column(name = "f_gddb")
    private double gddb;
    /**
     * 耕地面积（公顷）
     */
    @Column(name = "f_gdmj")
    private double gdmj;
    /**
     * 水田面积（公顷）
     */
    @Column(name = "f_stmj")
    private double stmj;
    /**
     * 粮食产能（公斤）
     */
    @Column(name = "f_cnzb")
    private double cnzb;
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

    /**
     * Each amount has its own geometry: gdShape for cultivated area, stShape for paddy and
     * cnzbShape for capacity. The custom Jackson classes convert them to and from JSON.
     */
    @JsonSerialize(using = JsonGeometrySerializer.class)
    @JsonDeserialize(using = JsonGeometryDeserialize.class)
    @Column(name = "f_gd_shape")
    private Geometry gdShape;
    @JsonSerialize(using = JsonGeometrySerializer.class)
    @JsonDeserialize(using = JsonGeometryDeserialize.class)
    @Column(name = "f_st_shape")
    private Geometry stShape;
    @JsonSerialize(using = JsonGeometrySerializer.class)
    @JsonDeserialize(using = JsonGeometryDeserialize.class)
    @Column(name = "f_cnzb_shape")
    private Geometry cnzbShape;
}
