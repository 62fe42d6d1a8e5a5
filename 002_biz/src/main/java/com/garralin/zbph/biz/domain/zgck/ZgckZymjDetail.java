/*
 * JPA entity for table tb_zbph_zgck_zymj, one row per land class a project occupies. Each row
 * holds the class code and name, a grade, and two amounts, one for cultivated land and one for its
 * paddy share. The class also carries the fields inherited from BaseXmglxx.
 */
package com.garralin.zbph.biz.domain.zgck;

import com.garralin.zbph.biz.domain.base.BaseXmglxx;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 占用出库占用耕地面积明细
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Entity
@Table(name = "tb_zbph_zgck_zymj")
public class ZgckZymjDetail extends BaseXmglxx implements Serializable {
    @Column(name = "f_tag")
    private String tag;                  // 标记（st：水田）
    @Column(name = "f_zydlbm")
    private String zydlbm;               // 占用地类编码
    @Column(name = "f_zydlmc")
    private String zydlmc;               // 占用地类名称
    /**
     * Boxed Integer, so a row saved without a grade keeps null rather than 0.
     */
    @Column(name = "f_zygddb")
    private Integer zygddb;              // 占用耕地等别
    /**
     * Boxed Doubles: an amount left unset stays null, so code summing these must handle null.
     */
    @Column(name = "f_zygdsl")
    private Double zygdsl;               // 占用耕地数量
    @Column(name = "f_zystsl")
    private Double zystsl;               // 占用水田数量

    private static final long serialVersionUID = 1L;
}
