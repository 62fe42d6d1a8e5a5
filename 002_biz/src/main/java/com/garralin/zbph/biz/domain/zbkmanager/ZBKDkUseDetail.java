/*
 * Maps the spatial side of indicator usage as a JPA entity with Lombok accessors. It holds nine
 * geometries, one for each pairing of cultivated land, paddy or capacity with locked, remaining or
 * used. Each geometry field carries the custom Jackson serializer and deserializer so that it can
 * travel as JSON.
 */
package com.garralin.zbph.biz.domain.zbkmanager;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.supoort.JsonGeometryDeserialize;
import com.garralin.zbph.biz.supoort.JsonGeometrySerializer;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

import org.locationtech.jts.geom.Geometry;

/**
 * 指标使用统计的图形部分（project.inputZbkSpatial.enable 时使用）：剩余、已用、锁定各一图形。
 */
@Data
@Entity
@Table(name = "tb_zbph_zbk_sytj_dk")
public class ZBKDkUseDetail {
    @Id
    @Column(name = "f_id")
    private String id;
    /**
     * Refers to the indicator parcel, which according to ZBKInputDetail is the id of its entry
     * record.
     */
    @Column(name = "f_zbid")
    private String zbid;
    /**
     * The sd, sy and yy suffixes match the locked, remaining and used amounts of the same name in
     * ZBKDKDetail.
     */
    @JsonSerialize(using = JsonGeometrySerializer.class)
    @JsonDeserialize(using = JsonGeometryDeserialize.class)
    @Column(name = "f_gd_shape_sd")
    private Geometry gdShapeSd;
    @JsonSerialize(using = JsonGeometrySerializer.class)
    @JsonDeserialize(using = JsonGeometryDeserialize.class)
    @Column(name = "f_gd_shape_sy")
    private Geometry gdShapeSy;
    @JsonSerialize(using = JsonGeometrySerializer.class)
    @JsonDeserialize(using = JsonGeometryDeserialize.class)
    @Column(name = "f_gd_shape_yy")
    private Geometry gdShapeYy;
    @JsonSerialize(using = JsonGeometrySerializer.class)
    @JsonDeserialize(using = JsonGeometryDeserialize.class)
    @Column(name = "f_st_shape_sd")
    private Geometry stShapeSd;
    @JsonSerialize(using = JsonGeometrySerializer.class)
    @JsonDeserialize(using = JsonGeometryDeserialize.class)
    @Column(name = "f_st_shape_sy")
    private Geometry stShapeSy;
    @JsonSerialize(using = JsonGeometrySerializer.class)
    @JsonDeserialize(using = JsonGeometryDeserialize.class)
    @Column(name = "f_st_shape_yy")
    private Geometry stShapeYy;
    @JsonSerialize(using = JsonGeometrySerializer.class)
    @JsonDeserialize(using = JsonGeometryDeserialize.class)
    @Column(name = "f_cnzb_shape_sd")
    private Geometry cnzbShapeSd;
    @JsonSerialize(using = JsonGeometrySerializer.class)
    @JsonDeserialize(using = JsonGeometryDeserialize.class)
    @Column(name = "f_cnzb_shape_sy")
    private Geometry cnzbShapeSy;
    @JsonSerialize(using = JsonGeometrySerializer.class)
    @JsonDeserialize(using = JsonGeometryDeserialize.class)
    @Column(name = "f_cnzb_shape_yy")
    private Geometry cnzbShapeYy;
}
