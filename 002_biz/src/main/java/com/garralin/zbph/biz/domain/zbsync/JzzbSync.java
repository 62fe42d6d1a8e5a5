/*
 * Maps tb_zbph_sync_jzzb through JPA with Lombok accessors, and the caller assigns the id. Amounts
 * come in five groups of three columns each, all primitive.
 */
package com.garralin.zbph.biz.domain.zbsync;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 部级结转指标（getCarryoverIndex 下行数据），按行政区与基准时点（jzsd）保存；主键为部级数据的 id。
 * 数额为基本类型，缺省为 0。
 */
@Data
@Entity
@Table(name = "tb_zbph_sync_jzzb")
public class JzzbSync {
    @Id
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_xzqdm")
    private String xzqdm;

    @Column(name = "f_xzqmc")
    private String xzqmc;

    @Column(name = "f_jzsd")
    private Date jzsd;

    /**
     * Because the amounts are primitive, a JSON payload that omits a field leaves it at 0.0, and
     * loading a NULL column into one fails in the JPA provider.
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

    /**
     * The jzsdj group follows the same three-column pattern as ycbk, qz, ygjtc and cn, so a column
     * added to one group usually needs a match in the others.
     */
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
