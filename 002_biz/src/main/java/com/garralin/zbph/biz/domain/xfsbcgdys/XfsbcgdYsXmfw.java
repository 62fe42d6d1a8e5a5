/*
 * JPA entity for project-extent polygons at acceptance. It is laid out column for column like
 * XfsbcgdLxXmfw, but stored in tb_zbph_bcgdys_xmfw and registered under the GeoJSON name
 * XfsbcgdYsXmfw.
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
 * 补充耕地验收项目范围
 */
@Data
@Entity
@Table(name = "tb_zbph_bcgdys_xmfw")
@GeoJSON(name = "XfsbcgdYsXmfw")
public class XfsbcgdYsXmfw implements Serializable {
    /**
     * The key is assigned by the caller; no generator is declared.
     */
    @Id
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_xmid")
    private String xmid;                 // 项目ID
    /**
     * The region columns are named xzqdm and xzqmc without the f_ prefix, and both carry
     * upper-case GeoJSON names.
     */
    @Column(name = "xzqdm")
    @GeoJSON(field = "XZQDM")
    private String xzqdm;                // 行政区代码
    @Column(name = "xzqmc")
    @GeoJSON(field = "XZQMC")
    private String xzqmc;                // 行政区名称
    @Column(name = "f_ys_xmbh")
    @GeoJSON(field = "XMBH")
    private String ysXmbh;               // 项目编号
    @Column(name = "f_jbxx_xmmc")
    @GeoJSON(field = "XMMC")
    private String jbxxXmmc;             // 项目名称
    @Column(name = "f_jbxx_xzqdm")
    private String jbxxXzqdm;            // 项目所在行政区代码
    @Column(name = "f_jbxx_xzqmc")
    private String jbxxXzqmc;            // 项目所在行政区名称
    @Column(name = "f_dkmj")
    @GeoJSON(field = "DKMJ")
    private Double dkmj;                 // 地块面积
    /**
     * Marked as the geometry for the GeoJSON mapping; JSON goes through the custom Jackson
     * converters.
     */
    @JsonDeserialize(using = JsonGeometryDeserialize.class)
    @JsonSerialize(using = JsonGeometrySerializer.class)
    @Column(name = "f_shape")
    @GeoJSON(isGeometry = true)
    private Geometry shape;

    private static final long serialVersionUID = 1L;
}
