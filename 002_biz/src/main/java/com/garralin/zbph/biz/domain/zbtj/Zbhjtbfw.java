/*
 * JPA entity with Lombok-generated accessors that stores a JTS geometry, a double dkmj value and a
 * taskid string in table tb_zbph_zbtj_zbhjtbfw, on top of the fields it inherits from BaseXmglxx.
 */
package com.garralin.zbph.biz.domain.zbtj;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.domain.base.BaseXmglxx;
import com.garralin.zbph.biz.supoort.JsonGeometryDeserialize;
import com.garralin.zbph.biz.supoort.JsonGeometrySerializer;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import org.locationtech.jts.geom.Geometry;

@Table(name = "tb_zbph_zbtj_zbhjtbfw")
@Entity
@Data
public class Zbhjtbfw extends BaseXmglxx {

    /**
     * Jackson has no built-in mapping for a JTS Geometry, so the project's own serializer and
     * deserializer handle it for JSON output and input.
     */
    @JsonDeserialize(using = JsonGeometryDeserialize.class)
    @JsonSerialize(using = JsonGeometrySerializer.class)
    @Column(name = "f_shape")
    private Geometry shape;

    @Column(name = "f_dkmj")
    private double dkmj;

    @Column(name = "f_taskid")
    private String taskid;

}
