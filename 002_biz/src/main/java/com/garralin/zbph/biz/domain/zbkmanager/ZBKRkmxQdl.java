/*
 * Maps tb_zbph_zbk_rkmx_qdl through JPA and Lombok, and each row ties a sid and zbid to one qdlbm
 * code with its rkzbgm amount.
 */
package com.garralin.zbph.biz.domain.zbkmanager;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 入库明细的前地类构成（按入库流水号 sid、指标 zbid 记每个前地类的入库规模）。
 */
@Data
@Entity
@Table(name = "tb_zbph_zbk_rkmx_qdl")
public class ZBKRkmxQdl {
    @Id
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_sid")
    private String sid;
    @Column(name = "f_zbid")
    private String zbid;
    @Column(name = "f_qdlbm")
    private String qdlbm;
    @Column(name = "f_qdlmc")
    private String qdlmc;
    @Column(name = "f_rkzbgm")
    private double rkzbgm;
    /**
     * querytime is plain text, not a Date, so sorting by it is lexical and no JSON date pattern
     * applies.
     */
    @Column(name = "f_querytime")
    private String querytime;
}
