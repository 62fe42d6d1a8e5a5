/*
 * A JPA entity mapping rows of table tb_zbph_zbk_ckmx_dk. Each row holds three JTS geometries and
 * the string keys zbid, sid and ckmxId. It is built either empty, for loading, or from a
 * ZBKOutputDTO. That constructor copies the shapes and zbid and gives the row a fresh random id,
 * leaving sid and ckmxId null for the caller to fill.
 */
package com.garralin.zbph.biz.domain.zbkmanager;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKOutputDTO;
import com.garralin.zbph.biz.supoort.JsonGeometryDeserialize;
import com.garralin.zbph.biz.supoort.JsonGeometrySerializer;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

import org.locationtech.jts.geom.Geometry;

@Data
@Entity
@Table(name = "tb_zbph_zbk_ckmx_dk")
public class ZBKDkOutputDetail {

        /**
         * No generation strategy is declared, so the id must be assigned before persisting; only
         * the DTO constructor does this.
         */
        @Id
        @Column(name = "f_id")
        private String id;

        /**
         * Each geometry field names its own JSON serializer and deserializer, so Jackson uses them
         * for that field in both directions.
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

        @Column(name = "f_zbid")
        private String zbid;

        @Column(name = "f_sid")
        private String sid;

        /**
         * 输出明细id
         */
        @Column(name = "f_ckmx_id")
        private String ckmxId;

        /**
         * JPA needs this no-argument constructor to instantiate rows it loads; all fields, id
         * included, start null.
         */
        public ZBKDkOutputDetail() {

        }

        /**
         * Each call draws a new UUID, so building twice from the same DTO yields two rows with
         * distinct keys.
         */
        public ZBKDkOutputDetail(ZBKOutputDTO zbkOutputDTO) {
                this.id = UUID.randomUUID().toString();
                this.gdShape = zbkOutputDTO.getGdShape();
                this.stShape = zbkOutputDTO.getStShape();
                this.cnzbShape = zbkOutputDTO.getCnzbShape();
                this.zbid = zbkOutputDTO.getZbid();
        }
}
