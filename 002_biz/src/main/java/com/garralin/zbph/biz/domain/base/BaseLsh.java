/*
 * JPA entity for the serial-number counter table. Each row pairs a key with the last generated
 * number and its current sequence, along with the type, date and region it was built from, and its
 * create and update times.
 */
package com.garralin.zbph.biz.domain.base;

import lombok.Data;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 流水号：每个 key（类型+行政区代码+日期）一行，保存当前序号
 */
@Data
@Entity
@Table(name = "tb_zbph_lsh")
public class BaseLsh {

    /**
     * No generator is declared; the key is assigned by the caller.
     */
    @Id
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_key")
    private String key;

    @Column(name = "f_type")
    private String type;

    @Column(name = "f_date")
    private String date;

    @Column(name = "f_xzqdm")
    private String xzqdm;

    @Column(name = "f_xzqmc")
    private String xzqmc;

    /**
     * 最近生成的流水号
     */
    @Column(name = "f_lsh")
    private String lsh;

    /**
     * 当前序号
     */
    @Column(name = "f_serialno")
    private String serialNo;

    @Column(name = "f_createtime")
    private Date createTime;

    @Column(name = "f_updatetime")
    private Date updateTime;
}
