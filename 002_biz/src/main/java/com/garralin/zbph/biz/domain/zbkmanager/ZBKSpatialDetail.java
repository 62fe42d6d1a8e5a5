/*
 * Maps tb_zbph_zbk_rkdk through JPA, and each row keeps a JTS Geometry in f_shape alongside
 * land-class codes, a dkid link and an area. The id is caller-assigned.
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
 * 入库地块图形，按 dkid 与入库明细关联。
 */
@Data
@Entity
@Table(name = "tb_zbph_zbk_rkdk")
public class ZBKSpatialDetail {
    @Id
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_dkid")
    private String dkid;
    @Column(name = "f_dlbm")
    private String dlbm;
    @Column(name = "f_dlmc")
    private String dlmc;
    @Column(name = "f_qdlbm")
    private String qdlbm;
    @Column(name = "f_qdlmc")
    private String qdlmc;
    /**
     * tbmj is a boxed Double and may be null, unlike the primitive amounts in the other ledger
     * entities.
     */
    @Column(name = "f_tbmj")
    private Double tbmj;
    /**
     * JSON conversion of the shape goes through the project's own serializer and deserializer
     * pair, so those two classes alone fix both the format written and the format accepted.
     */
    @JsonSerialize(using = JsonGeometrySerializer.class)
    @JsonDeserialize(using = JsonGeometryDeserialize.class)
    @Column(name = "f_shape")
    private Geometry shape;
}
