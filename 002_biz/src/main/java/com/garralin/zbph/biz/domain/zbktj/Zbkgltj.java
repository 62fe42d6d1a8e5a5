package com.garralin.zbph.biz.domain.zbktj;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

import lombok.Data;

/**
 * Rows of v_zbph_zbk_zbtj_xzq: the ledger balance of one region (zbxzqdm) and indicator type (zblx):
 * entered (rk), used (ck), locked (sd) and remaining (sy) cultivated land, paddy and grain capacity.
 */
@Data
@Entity
@Table(name = "v_zbph_zbk_zbtj_xzq")
@IdClass(ZbkgltjId.class)
public class Zbkgltj implements Serializable {
    @Column(name = "zbxzqmc")
    private String zbxzqmc;
    @Id
    @Column(name = "zbxzqdm")
    private String zbxzqdm;
    @Column(name = "pcode")
    private String pcode;
    @Id
    @Column(name = "zblx")
    private String zblx;
    @Column(name = "sygd")
    private Double sygd;
    @Column(name = "syst")
    private Double syst;
    @Column(name = "rkgd")
    private Double rkgd;
    @Column(name = "rkst")
    private Double rkst;
    @Column(name = "ckgd")
    private Double ckgd;
    @Column(name = "ckst")
    private Double ckst;
    @Column(name = "sdgd")
    private Double sdgd;
    @Column(name = "sdst")
    private Double sdst;
    @Column(name = "rkcn")
    private Double rkcn;
    @Column(name = "ckcn")
    private Double ckcn;
    @Column(name = "sdcn")
    private Double sdcn;
    @Column(name = "sycn")
    private Double sycn;
}
