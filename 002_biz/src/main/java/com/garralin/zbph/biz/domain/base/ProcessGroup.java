/*
 * JPA entity for a process group. ProcessModel.group refers to it through its code, and groups are
 * ordered by the order column.
 */
package com.garralin.zbph.biz.domain.base;

import lombok.Data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 流程分组
 */
@Data
@Entity
@Table(name = "tb_zbph_process_group")
public class ProcessGroup {

    /**
     * The key is assigned by the caller; no generator is declared.
     */
    @Id
    @Column(name = "f_id")
    private String id;

    /**
     * 分组编码，流程模型的 group 引用它
     */
    @Column(name = "f_code")
    private String code;

    @Column(name = "f_name")
    private String name;

    /**
     * 排序号
     */
    @Column(name = "f_order")
    private Integer order;
}
