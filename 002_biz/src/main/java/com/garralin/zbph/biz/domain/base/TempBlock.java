/*
 * JPA entity for one row of the temporary block table, keyed by a string id. It holds a Double
 * symj value and a JTS Geometry shape, which custom Jackson classes convert to and from JSON.
 */
package com.garralin.zbph.biz.domain.base;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.supoort.JsonGeometryDeserialize;
import com.garralin.zbph.biz.supoort.JsonGeometrySerializer;

import lombok.Data;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.locationtech.jts.geom.Geometry;

/**
 * @Description 临时图斑
 */
@Data
@Entity
@Table(name = "tb_zbph_zbk_rkdk_temp")
public class TempBlock implements Serializable {
    @Id
    @Column(name = "f_zbid")
    private String id;

    @Column(name = "f_symj")
    private Double symj;
    //项目图斑范围
    @JsonDeserialize(using = JsonGeometryDeserialize.class)
    @JsonSerialize(using = JsonGeometrySerializer.class)
    @Column(name = "f_shape")
    private Geometry shape;

    /**
     * JPA needs a no-argument constructor to build entities when loading rows.
     */
    public TempBlock() {

    }

    /**
     * Sets only the key and leaves symj and shape null.
     */
    public TempBlock(String id) {
        this.id = id;
    }

}
