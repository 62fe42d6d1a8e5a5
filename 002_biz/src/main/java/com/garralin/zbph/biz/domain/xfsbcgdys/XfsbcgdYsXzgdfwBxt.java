/*
 * Maps a read-only view of newly added cultivated land parcels for an acceptance project onto a
 * JPA entity, with Lombok generating accessors, equals and hashCode. Fields marked @GeoJSON(field
 * = ...) carry the property name used for GeoJSON, and the isGeometry field marks the geometry.
 * Fields without the annotation, such as id, xmid, dkbh, tblx and the two average grades, have no
 * such name.
 */
package com.garralin.zbph.biz.domain.xfsbcgdys;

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
 * 验收新增耕地范围的报部图斑视图（视图 v_zbph_bcgdys_xzgdfw_bxt，只读）
 */
@Data
@Entity
@Table(name = "v_zbph_bcgdys_xzgdfw_bxt")
@GeoJSON(name = "XfsbcgdYsXzgdfwBxt")
public class XfsbcgdYsXzgdfwBxt implements Serializable {
    @Id
    @Column(name = "f_id")
    private String id;
    /**
     * Id of the project the parcel belongs to; filtering on it selects one project's parcels.
     */
    @Column(name = "f_xmid")
    private String xmid;
    @Column(name = "xtbsm")
    @GeoJSON(field = "XTBSM")
    private String xtbsm;                // 系统标识码
    @Column(name = "tbbh")
    @GeoJSON(field = "TBBH")
    private String tbbh;                 // 图斑编号
    @Column(name = "f_dkbh")
    private String dkbh;                 // 地块编号
    @Column(name = "f_tblx")
    private String tblx;                 // 图斑类型
    @Column(name = "f_gzqpjzldb")
    private String gzqpjzldb;            // 改造前平均质量等别
    @Column(name = "f_gzhpjzldb")
    private String gzhpjzldb;            // 改造后平均质量等别
    @Column(name = "gddb")
    @GeoJSON(field = "GDDB")
    private Integer gddb;                // 耕地等别
    @Column(name = "gddj")
    @GeoJSON(field = "GDDJ")
    private Integer gddj;                // 耕地等级
    /**
     * Held as text from column gdpdjb and given the name GDPDJB, whereas ZbkTbrkDetailBxt keeps a
     * separate Integer for the slope grade and names only its text form.
     */
    @Column(name = "gdpdjb")
    @GeoJSON(field = "GDPDJB")
    private String gdpdjbStr;            // 耕地坡度级别
    @Column(name = "f_dlbm")
    @GeoJSON(field = "DLBM")
    private String dlbm;                 // 地类编码
    @Column(name = "dlmc")
    @GeoJSON(field = "DLMC")
    private String dlmc;                 // 地类名称
    /**
     * Given the name BCGDMJ rather than one built from xzgdmj, so users of the GeoJSON see it
     * under that name.
     */
    @Column(name = "f_xzgdmj")
    @GeoJSON(field = "BCGDMJ")
    private Double xzgdmj;               // 新增耕地面积
    /**
     * Column f_dkmj appears under the name TBMJ.
     */
    @Column(name = "f_dkmj")
    @GeoJSON(field = "TBMJ")
    private Double dkmj;                 // 图斑面积
    @Column(name = "xzqdm")
    @GeoJSON(field = "XZQDM")
    private String xzqdm;                // 行政区代码
    @Column(name = "xzqmc")
    @GeoJSON(field = "XZQMC")
    private String xzqmc;                // 行政区名称
    @Column(name = "sftgzlys")
    @GeoJSON(field = "SFTGZLYS")
    private String sftgzlys;             // 是否通过质量验收
    @Column(name = "sjnf")
    @GeoJSON(field = "SJNF")
    private String sjnf;                 // 数据年份
    @Column(name = "ysdm")
    @GeoJSON(field = "YSDM")
    private String ysdm;                 // 要素代码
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
