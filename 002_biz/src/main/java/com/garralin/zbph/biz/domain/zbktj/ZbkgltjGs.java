/*
 * Maps each row of v_zbph_zbk_zbtj_xzq_gs to a JPA entity identified by the pair zbxzqmc plus
 * zblx, declared through ZbkgltjGsId. Two rows that share zbxzqmc but differ in zblx are therefore
 * distinct objects.
 */
package com.garralin.zbph.biz.domain.zbktj;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

import lombok.Data;

/**
 * TABLE_PER_CLASS affects only subclasses, each of which would get its own table carrying all
 * inherited columns.
 */
@Data
@Entity
@Table(name="v_zbph_zbk_zbtj_xzq_gs")
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
@IdClass(ZbkgltjGsId.class)
public class ZbkgltjGs implements Serializable {
    @Id
    @Column(name = "zbxzqmc")
    private String zbxzqmc;

    @Column(name = "zbxzqdm")
    private String zbxzqdm;

    @Column(name = "pcode")
    private String pcode;

    @Id
    @Column(name = "zblx")
    private String zblx;

    /**
     * The numeric columns are Double rather than double, so a NULL value loads as null instead of
     * failing.
     */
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


    @Column(name = "qzslzb")
    private Double qzslzb;
    @Column(name = "qzstzb")
    private Double qzstzb;
    @Column(name = "qzlscn")
    private Double qzlscn;



}
