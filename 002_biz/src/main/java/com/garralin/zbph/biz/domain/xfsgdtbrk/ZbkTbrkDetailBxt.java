/*
 * Maps a read-only view of parcels already put into the store onto a JPA entity, with Lombok
 * generating accessors, equals and hashCode. Fields with @GeoJSON field names carry the property
 * names used for GeoJSON, and the isGeometry field marks the shape. id, rksid and the Integer
 * gdpdjb have no such name.
 */
package com.garralin.zbph.biz.domain.xfsgdtbrk;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.supoort.JsonGeometryDeserialize;
import com.garralin.zbph.biz.supoort.JsonGeometrySerializer;
import com.garralin.zbph.biz.annotation.GeoJSON;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import org.locationtech.jts.geom.Geometry;

/**
 * 已入库图斑的报部图斑视图（视图 v_zbph_tbrk_zbmx_bxt，只读）
 */
@Data
@Entity
@Table(name = "v_zbph_tbrk_zbmx_bxt")
@GeoJSON(name = "ZbkTbrkDetailBxt")
public class ZbkTbrkDetailBxt implements Serializable {
    @Id
    @Column(name = "f_id")
    private String id;
    /**
     * Has the same name as the key ZbkTbrkDetail stores its serial number under.
     */
    @Column(name = "rksid")
    private String rksid;                // 入库流水号
    @Column(name = "xtbsm")
    @GeoJSON(field = "XTBSM")
    private String xtbsm;                // 系统标识码（报部流水号）
    @Column(name = "gdlx")
    @GeoJSON(field = "GDLX")
    private String gdlx;                 // 耕地类型
    @Column(name = "pchxmmc")
    @GeoJSON(field = "PCHXMMC")
    private String pchxmmc;              // 批次或项目名称
    @Column(name = "sftgzlys")
    @GeoJSON(field = "SFTGZLYS")
    private String sftgzlys;             // 是否通过质量验收
    /**
     * Numeric slope grade; only gdpdjbStr below is given the GDPDJB name, so the two columns must
     * describe the same grade.
     */
    @Column(name = "gdpdjb")
    private Integer gdpdjb;              // 耕地坡度级别
    @Column(name = "gdpdjb_str")
    @GeoJSON(field = "GDPDJB")
    private String gdpdjbStr;
    @Column(name = "tbmj")
    @GeoJSON(field = "TBMJ")
    private Double tbmj;                 // 图斑面积
    @Column(name = "bsm")
    @GeoJSON(field = "BSM")
    private String bsm;                  // 标识码
    @Column(name = "tbbh")
    @GeoJSON(field = "TBBH")
    private String tbbh;                 // 图斑编号
    @Column(name = "dlbm")
    @GeoJSON(field = "DLBM")
    private String dlbm;                 // 地类编码
    @Column(name = "dlmc")
    @GeoJSON(field = "DLMC")
    private String dlmc;                 // 地类名称
    /**
     * Grade and level are Integer here, while ZbkTbrkDetail reads the same attributes as Double,
     * so values passed between the two need converting.
     */
    @Column(name = "gddb")
    @GeoJSON(field = "GDDB")
    private Integer gddb;                // 耕地等别
    @Column(name = "gddj")
    @GeoJSON(field = "GDDJ")
    private Integer gddj;                // 耕地等级
    @Column(name = "tbdlmj")
    @GeoJSON(field = "TBDLMJ")
    private Double tbdlmj;               // 图斑地类面积
    @Column(name = "xzqdm")
    @GeoJSON(field = "XZQDM")
    private String xzqdm;                // 行政区代码
    @Column(name = "xzqmc")
    @GeoJSON(field = "XZQMC")
    private String xzqmc;                // 行政区名称
    /**
     * The custom Jackson serializer and deserializer convert the JTS Geometry to and from JSON,
     * because Jackson has no built-in handling for it.
     */
    @JsonDeserialize(using = JsonGeometryDeserialize.class)
    @JsonSerialize(using = JsonGeometrySerializer.class)
    @Column(name = "f_shape")
    @GeoJSON(isGeometry = true)
    private Geometry shape;

    private static final long serialVersionUID = 1L;
}
