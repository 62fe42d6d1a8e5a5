/*
 * JPA entity for rows of table tb_zbph_zbtj_zbhjmx, adding its own columns to those inherited from
 * BaseXmglxx. Lombok generates the accessors, equals, hashCode and toString. The three geometries
 * travel only through JSON and are never written to the table.
 */
package com.garralin.zbph.biz.domain.zbtj;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.domain.base.BaseXmglxx;
import com.garralin.zbph.biz.supoort.JsonGeometryDeserialize;
import com.garralin.zbph.biz.supoort.JsonGeometrySerializer;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.locationtech.jts.geom.Geometry;

@Entity
@Table(name="tb_zbph_zbtj_zbhjmx")
@Data
@EqualsAndHashCode(callSuper = false)
public class ZbhjMx extends BaseXmglxx {

    @Column(name="f_zbid")
    private String zbid;

    @Column(name="f_bsm")
    private String bsm;

    @Column(name="f_sid")
    private String sid;

    @Column(name="f_tbbh")
    private String tbbh;

    /**
     * The seven area and amount fields are primitive doubles, so an instance built without setting
     * them holds 0.0 rather than null.
     */
    @Column(name="f_hjzbgm")
    private double hjzbgm;

    @Column(name="f_hjstgm")
    private double hjstgm;

    @Column(name="f_hjlscn")
    private double hjlscn;

    @Column(name="f_wtmj")
    private double wtmj;

    @Column(name="f_rkzbgm")
    private double rkzbgm;

    @Column(name="f_rkstgm")
    private double rkstgm;

    @Column(name="f_rklscn")
    private double rklscn;

    @Column(name="f_xzqmc")
    private String xzqmc;

    @Column(name="f_xzqdm")
    private String xzqdm;

    @Column(name="f_update_time")
    private Date updateTime;

    @Column(name="f_create_time")
    private Date createTime;

    /**
     * Transient, so JPA neither reads nor writes it; it holds a value only when code sets it or
     * the custom deserializer reads it from JSON. The same applies to the two shapes below.
     */
    @Transient
    @JsonDeserialize(using = JsonGeometryDeserialize.class)
    @JsonSerialize(using = JsonGeometrySerializer.class)
    private Geometry gdShape;

    @Transient
    @JsonDeserialize(using = JsonGeometryDeserialize.class)
    @JsonSerialize(using = JsonGeometrySerializer.class)
    private Geometry stShape;

    @Transient
    @JsonDeserialize(using = JsonGeometryDeserialize.class)
    @JsonSerialize(using = JsonGeometrySerializer.class)
    private Geometry cnzbShape;
}
