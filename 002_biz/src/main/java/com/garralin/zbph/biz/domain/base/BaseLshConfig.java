/*
 * JPA entity for one serial-number rule row in tb_zbph_lsh_config.
 */
package com.garralin.zbph.biz.domain.base;

import lombok.Data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 流水号规则：类型（EnumLshType 的值）对应的日期格式、序号长度与起始序号
 */
@Data
@Entity
@Table(name = "tb_zbph_lsh_config")
public class BaseLshConfig {

    @Id
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_type")
    private String type;

    @Column(name = "f_dateformat")
    private String dateFormat;

    /**
     * This is a primitive int, so a null in this column cannot be loaded; the same holds for
     * sortStart.
     */
    @Column(name = "f_sortlength")
    private int sortLength;

    @Column(name = "f_sortstart")
    private int sortStart;
}
