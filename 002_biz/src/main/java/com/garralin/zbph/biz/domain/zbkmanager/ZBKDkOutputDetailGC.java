/*
 * A JPA entity for table tb_zbph_zbk_ckgcmx_dk, carrying the same zbid, sid and three geometry
 * columns as ZBKDkOutputDetail. Rows are tied to their parent through ckgcmxId rather than ckmxId.
 * Only Lombok-generated accessors and the implicit no-argument constructor exist, so every field,
 * including the key, is set by the caller.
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

@Data
@Entity
@Table(name = "tb_zbph_zbk_ckgcmx_dk")
public class ZBKDkOutputDetailGC {

        /**
         * No generation strategy and no constructor assigns this, so callers must set a unique id
         * before saving.
         */
        @Id
        @Column(name = "f_id")
        private String id;

        @Column(name = "f_zbid")
        private String zbid;

        @Column(name = "f_sid")
        private String sid;

        /**
         * 输出明细id
         */
        @Column(name = "f_ckgcmx_id")
        private String ckgcmxId;

        /**
         * Geometry fields go through the custom Jackson serializer and deserializer pair.
         */
        @JsonSerialize(using = JsonGeometrySerializer.class)
        @JsonDeserialize(using = JsonGeometryDeserialize.class)
        @Column(name = "f_gd_shape")
        private Geometry gdShape;

        @JsonSerialize(using = JsonGeometrySerializer.class)
        @JsonDeserialize(using = JsonGeometryDeserialize.class)
        @Column(name = "f_st_shape")
        private Geometry stShape;

        @JsonSerialize(using = JsonGeometrySerializer.class)
        @JsonDeserialize(using = JsonGeometryDeserialize.class)
        @Column(name = "f_cnzb_shape")
        private Geometry cnzbShape;

}
