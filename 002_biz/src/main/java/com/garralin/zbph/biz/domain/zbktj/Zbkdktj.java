/*
 * Maps the view v_zbph_zbk_zbtjmx_dk through JPA and Lombok, keyed by f_id. Every amount is a
 * boxed Double, so a NULL in the view reaches callers as null rather than 0, and totals must guard
 * against it.
 */
package com.garralin.zbph.biz.domain.zbktj;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * Rows of v_zbph_zbk_zbtjmx_dk: one ledger plot (zbid) with its entered and remaining amounts.
 */
@Data
@Entity
@Table(name = "v_zbph_zbk_zbtjmx_dk")
public class Zbkdktj {
    @Id
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_xmbh")
    private String xmbh;
    @Column(name = "f_xmmc")
    private String xmmc;
    @Column(name = "f_dkbh")
    private String dkbh;
    @Column(name = "f_dkmc")
    private String dkmc;
    @Column(name = "f_zbxzqdm")
    private String zbxzqdm;
    @Column(name = "f_zbxzqmc")
    private String zbxzqmc;
    @Column(name = "f_zblx")
    private String zblx;
    @Column(name = "f_czlx")
    private String czlx;
    @Column(name = "f_dlbm")
    private String dlbm;
    @Column(name = "f_dlmc")
    private String dlmc;
    /**
     * gddb is a Double here, while ZgckBcgdDkDetail keeps its bcgddb as an Integer, so matching
     * the two needs a conversion.
     */
    @Column(name = "f_gddb")
    private Double gddb;
    @Column(name = "gdmj")
    private Double gdmj;
    @Column(name = "stmj")
    private Double stmj;
    @Column(name = "cnzb")
    private Double cnzb;
    @Column(name = "gdmjsy")
    private Double gdmjsy;
    @Column(name = "stmjsy")
    private Double stmjsy;
    @Column(name = "cnzbsy")
    private Double cnzbsy;
    @Column(name = "f_date1")
    private Date date;
}
