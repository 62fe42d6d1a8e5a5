/*
 * JPA entity mapped to table tb_zbph_sync_qdlxx, with one row per instance keyed by the string
 * f_id. Lombok @Data generates its accessors, equals, hashCode and toString over every field.
 */
package com.garralin.zbph.biz.domain.zbsync;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "tb_zbph_sync_qdlxx")
public class QdlxxSyncDetail {
    @Id
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_lsh")
    private String lsh;

    @Column(name = "f_zbxzqdm")
    private String zbxzqdm;

    @Column(name = "f_czxzqdm")
    private String czxzqdm;

    @Column(name = "f_czlx")
    private String czlx;

    @Column(name = "f_qdlmc")
    private String qdlmc;

    @Column(name = "f_qdldm")
    private String qdldm;

    /**
     * Primitive double, so it defaults to 0.0 and cannot represent a null column value.
     */
    @Column(name = "f_rkzbgm")
    private double rkzbgm;

    @Column(name = "f_rkzblx")
    private String rkzblx;

    @Column(name = "f_sjjhsj")
    private Date sjjhsj;
}
