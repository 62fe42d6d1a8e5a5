/*
 * JPA entity for the new-farmland blocks of a precheck project, with the same columns as
 * XfsbcgdYjXmfw but stored in tb_zbph_bcgdyj_xzgdfw.
 */
package com.garralin.zbph.biz.domain.xfsbcgdyj;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.domain.base.BaseSpaceBlock;
import com.garralin.zbph.biz.supoort.JsonGeometryDeserialize;
import com.garralin.zbph.biz.supoort.JsonGeometrySerializer;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.locationtech.jts.geom.Geometry;

/**
 * 补充耕地预检新增耕地范围
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Entity
@Table(name = "tb_zbph_bcgdyj_xzgdfw")
public class XfsbcgdYjXzgdfw extends BaseSpaceBlock implements Serializable {
    @Column(name = "f_dkbh")
    private String dkbh;                 // 地块编号
    @Column(name = "f_dkmj")
    private Double dkmj;                 // 地块面积
    /**
     * The shape is read and written in JSON through the project's own geometry serializer and
     * deserializer.
     */
    @JsonDeserialize(using = JsonGeometryDeserialize.class)
    @JsonSerialize(using = JsonGeometrySerializer.class)
    @Column(name = "f_shape")
    private Geometry shape;

    private static final long serialVersionUID = 1L;
}
