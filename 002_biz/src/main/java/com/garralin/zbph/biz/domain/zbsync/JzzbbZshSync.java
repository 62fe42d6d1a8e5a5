/*
 * Holds one record of values tied to the column names in its @Column annotations. It has no
 * @Entity or @Id, so it is not a JPA entity itself, and those names matter only to code that maps
 * by them. Lombok @Data generates getters, setters, equals, hashCode and toString, and
 * Serializable lets instances be serialized.
 */
package com.garralin.zbph.biz.domain.zbsync;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;

import lombok.Data;

@Data
public class JzzbbZshSync implements Serializable {
    @Column(name = "f_xzqdm")
    private String xzqdm;

    @Column(name = "f_xzqmc")
    private String xzqmc;

    @Column(name = "f_sfyzs")
    private String sfyzs;

    @Column(name = "f_jzsd")
    private Date jzsd;

    /**
     * The numeric fields from here on are primitive double, so each starts at 0.0 and cannot hold
     * null; a missing value shows up as zero.
     */
    @Column(name = "f_ycbkslzb")
    private double ycbkslzb;

    @Column(name = "f_ycbkstzb")
    private double ycbkstzb;

    @Column(name = "f_ycbklscn")
    private double ycbklscn;

    @Column(name = "f_qzslzb")
    private double qzslzb;

    @Column(name = "f_qzstzb")
    private double qzstzb;

    @Column(name = "f_qzlscn")
    private double qzlscn;

    @Column(name = "f_ygjtcslzb")
    private double ygjtcslzb;

    @Column(name = "f_ygjtcstzb")
    private double ygjtcstzb;

    @Column(name = "f_ygjtclscn")
    private double ygjtclscn;

    @Column(name = "f_jzsdjslzb")
    private double jzsdjslzb;

    @Column(name = "f_jzsdjstzb")
    private double jzsdjstzb;

    @Column(name = "f_jzsdjlscn")
    private double jzsdjlscn;

    @Column(name = "f_cnslzb")
    private double cnslzb;

    @Column(name = "f_cnstzb")
    private double cnstzb;

    @Column(name = "f_cnlscn")
    private double cnlscn;
}
