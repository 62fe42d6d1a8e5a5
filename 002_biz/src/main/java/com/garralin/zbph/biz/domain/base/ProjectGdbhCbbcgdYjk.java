/*
 * JPA entity for a precheck-library row, holding its precheck number, sort number, status and
 * rule-check status.
 */
package com.garralin.zbph.biz.domain.base;

import lombok.Data;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 耕地保护储备补充耕地预检库
 */
@Data
@Entity
@Table(name = "tb_zbph_gdbh_cbbcgd_yjk")
public class ProjectGdbhCbbcgdYjk implements Serializable {

    @Id
    @Column(name = "f_id")
    private String id;

    //预检编号
    @Column(name = "f_yjbh")
    private String yjbh;

    /**
     * The Integer columns here are nullable wrappers, so missing values load as null.
     */
    @Column(name = "f_sort")
    private Integer sort;

    @Column(name = "f_status")
    private Integer status;

    //规则检查状态
    @Column(name = "f_rule_status")
    private Integer ruleStatus;
}
