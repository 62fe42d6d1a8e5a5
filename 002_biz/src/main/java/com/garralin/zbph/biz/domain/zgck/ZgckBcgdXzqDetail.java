/*
 * Maps tb_zbph_zgck_bcgdxzq through JPA as a subclass of BaseXmglxx, and its Lombok equals and
 * hashCode include the parent's fields. Each row holds one region, indicator type, land class and
 * grade with three nullable amounts and a sort parameter. One transient field carries an untyped
 * statistic for display.
 */
package com.garralin.zbph.biz.domain.zgck;

import com.garralin.zbph.biz.domain.base.BaseXmglxx;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 占用出库按行政区填报的补充耕地明细
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Entity
@Table(name = "tb_zbph_zgck_bcgdxzq")
public class ZgckBcgdXzqDetail extends BaseXmglxx implements Serializable {
    @Column(name = "f_xzqdm")
    private String xzqdm;                // 指标所在行政区代码
    @Column(name = "f_xzqmc")
    private String xzqmc;                // 指标所在行政区名称
    @Column(name = "f_zblx")
    private String zblx;                 // 指标类型
    @Column(name = "f_bcgdmj")
    private Double bcgdmj;               // 补充耕地面积
    @Column(name = "f_bcstmj")
    private Double bcstmj;               // 补充水田面积
    @Column(name = "f_bclscn")
    private Double bclscn;               // 补充粮食产能
    @Column(name = "f_bcdlbm")
    private String bcdlbm;               // 地类编码
    @Column(name = "f_bcdlmc")
    private String bcdlmc;               // 地类名称
    /**
     * bcgddb is an Integer and may be null.
     */
    @Column(name = "f_bcgddb")
    private Integer bcgddb;              // 耕地等别
    /**
     * sortParam is free text, and the table itself sets no ordering rule for it.
     */
    @Column(name = "f_sortparam")
    private String sortParam;            // 指标选取顺序
    /**
     * 当前可用余额（按行政区、指标类型、地类、等别的统计行），仅查询时填充。
     */
    @Transient
    private Object zbkgltj;

    private static final long serialVersionUID = 1L;
}
