/*
 * Maps one item row of tb_sys_dict_value. dictId is the f_dictid column that Dict2Values joins on
 * to gather a dictionary's items, and sort is the field that list is ordered by. The id has no
 * generation strategy.
 */
package com.garralin.zbph.sys.domain;

import lombok.Data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import java.io.Serializable;

/**
 * 数据字典项
 */
@Data
@Entity
@Table(name = "tb_sys_dict_value")
public class DictValue implements Serializable {
    @Id
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_dictid")
    private String dictId;
    @Column(name = "f_pid")
    private String pid;
    @Column(name = "f_itemtext")
    private String itemText;
    @Column(name = "f_itemvalue")
    private String itemValue;
    @Column(name = "f_level")
    private Integer level;
    @Column(name = "f_sort")
    private Integer sort;
    @Column(name = "f_jsonstr")
    private String jsonStr;
}
