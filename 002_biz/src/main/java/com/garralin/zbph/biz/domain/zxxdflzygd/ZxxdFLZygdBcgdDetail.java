/*
 * JPA entity for table tb_zbph_zxxd_fl_zygd_bcgd_detail. Each row links a deduction project number
 * in xmid to one parcel and the area that parcel supplies.
 */
package com.garralin.zbph.biz.domain.zxxdflzygd;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 专项行动复绿占用耕地-补充耕地明细：扣减项目（xmid 存项目编号）用来补充的地块及面积
 */
@Data
@Entity
@Table(name = "tb_zbph_zxxd_fl_zygd_bcgd_detail")
public class ZxxdFLZygdBcgdDetail {

    /**
     * No generator is declared, so f_id must be assigned before saving.
     */
    @Id
    @Column(name = "f_id")
    private String id;

    /**
     * 关联项目（扣减项目编号）
     */
    @Column(name = "f_xmid")
    private String xmid;

    /**
     * 指标库地块编号
     */
    @Column(name = "f_dkbh")
    private String dkbh;

    /**
     * 补充面积（公顷）
     */
    @Column(name = "f_bcmj")
    private double bcmj;
}
