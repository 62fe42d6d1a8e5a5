/*
 * Shared JPA mapping for newly added farmland blocks. Each attribute field is labelled with an
 * upper-case name through @GeoJSON(field), and the shape field is marked as the geometry. Jackson
 * reads and writes the shape through the project's own geometry serializer and deserializer.
 */
package com.garralin.zbph.biz.domain.base;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.annotation.GeoJSON;
import com.garralin.zbph.biz.supoort.JsonGeometryDeserialize;
import com.garralin.zbph.biz.supoort.JsonGeometrySerializer;

import lombok.Data;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.locationtech.jts.geom.Geometry;

/**
 * 新增耕地范围（地块）基类，所属项目字段由子类声明。
 */
@Data
@MappedSuperclass
public abstract class BaseXfsbcgdXzgdfw {

    /**
     * The key is assigned by the caller; unlike BaseFile, no generator is declared. Subclasses add
     * the project id column themselves.
     */
    @Id
    @Column(name = "f_id")
    private String id;

    //地块编号
    @GeoJSON(field = "DKBH")
    @Column(name = "f_dkbh")
    private String dkbh;

    //地块名称
    @GeoJSON(field = "DKMC")
    @Column(name = "f_dkmc")
    private String dkmc;

    //地块面积
    @GeoJSON(field = "DKMJ")
    @Column(name = "f_dkmj")
    private Double dkmj;

    //地类编码
    @GeoJSON(field = "DLBM")
    @Column(name = "f_dlbm")
    private String dlbm;

    //整治前平均质量等别
    @GeoJSON(field = "GZQPJZLDB")
    @Column(name = "f_gzqpjzldb")
    private String gzqpjzldb;

    //整治后平均质量等别
    @GeoJSON(field = "GZHPJZLDB")
    @Column(name = "f_gzhpjzldb")
    private String gzhpjzldb;

    //图斑类型（新增、提质）
    @GeoJSON(field = "TBLX")
    @Column(name = "f_tblx")
    private String tblx;

    /**
     * Marked isGeometry for the GeoJSON mapping, and converted to and from JSON by the custom
     * Jackson classes rather than by Jackson's default bean handling.
     */
    @GeoJSON(isGeometry = true)
    @JsonDeserialize(using = JsonGeometryDeserialize.class)
    @JsonSerialize(using = JsonGeometrySerializer.class)
    @Column(name = "f_shape")
    private Geometry shape;
}
