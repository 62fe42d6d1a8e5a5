/*
 * JPA entity over v_zbhj_mx_xzgdfw_bxt whose fields also carry GeoJSON attribute names, so one
 * class serves both the table rows and a GeoJSON feature named ZbhjMxXzgdfwBxt. It is
 * Serializable, and Lombok @Data generates the accessors and an equals that compares every field,
 * shape included.
 */
package com.garralin.zbph.biz.domain.zbtj;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.annotation.GeoJSON;
import com.garralin.zbph.biz.supoort.JsonGeometryDeserialize;
import com.garralin.zbph.biz.supoort.JsonGeometrySerializer;
import com.vividsolutions.jts.geom.MultiPolygon;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;

import org.locationtech.jts.geom.Geometry;

@Table(name = "v_zbhj_mx_xzgdfw_bxt")
@Entity
@GeoJSON(name = "ZbhjMxXzgdfwBxt")
@Data
public class ZbhjMxXzgdfwBxt implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Primary key; its GeoJSON tag marks it as the feature ID under the name FID.
     */
    @Id
    @Column(name="id")
    @GeoJSON(field = "FID",isID = true)
    private String id;

    @Column(name="sid")
    private String sid;

    /**
     * Unlike the transient shapes in ZbhjMx, this geometry is a mapped column, and its JSON goes
     * through the same custom serializer pair.
     */
    @JsonDeserialize(using = JsonGeometryDeserialize.class)
    @JsonSerialize(using = JsonGeometrySerializer.class)
    @Column(name="shape")
    @GeoJSON(isGeometry = true,type = MultiPolygon.class)
    private Geometry shape;

    /**
     * Transient, so it is never loaded from the table and stays null unless code sets it before
     * GeoJSON output; lsh below behaves the same way.
     */
    @Transient
    @GeoJSON(field = "YSDM")
    private String ysdm;

    @Column(name="xzqdm")
    @GeoJSON(field = "XZQDM")
    private String xzqdm;

    @Column(name="xzqmc")
    @GeoJSON(field = "XZQMC")
    private String xzqmc;

    @Column(name="tbbh")
    @GeoJSON(field = "TBBH")
    private String tbbh;

    /**
     * These area fields use wrapper Double, so a null column value stays null instead of becoming
     * 0.0.
     */
    @Column(name="tbmj")
    @GeoJSON(field = "TBMJ", type =Double.class)
    private Double tbmj;

    @Column(name="hjgdmj")
    @GeoJSON(field = "HJGDMJ", type =Double.class)
    private Double hjgdmj;

    @Column(name="hjstmj")
    @GeoJSON(field = "HJSTMJ", type =Double.class)
    private Double hjstmj;

    @Transient
    @GeoJSON(field = "LSH")
    private String lsh;

    @Column(name="hjyy")
    @GeoJSON(field = "HJYY")
    private String hjyy;

    @Column(name="pchxmmc")
    @GeoJSON(field = "PCHXMMC")
    private String pchxmmc;

    @Column(name="pchxmbh")
    @GeoJSON(field = "PCHXMBH")
    private String pchxmbh;

}
