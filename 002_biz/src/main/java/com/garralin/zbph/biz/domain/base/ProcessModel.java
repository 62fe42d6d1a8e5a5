/*
 * JPA entity for a process model row. The step JSON is persisted in detail, while the parsed list
 * is held only in memory.
 */
package com.garralin.zbph.biz.domain.base;

import lombok.Data;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 流程模型：detail 中保存步骤（ProcessStep 列表）的 JSON，steps 为其解析结果
 */
@Data
@Entity
@Table(name = "tb_zbph_process_model")
public class ProcessModel {

    @Id
    @Column(name = "f_id")
    private String id;

    /**
     * 模型名称
     */
    @Column(name = "f_name")
    private String name;

    /**
     * 所属流程分组编码
     */
    @Column(name = "f_group")
    private String group;

    /**
     * 是否启用：1 启用，0 停用
     */
    @Column(name = "f_enable")
    private Integer enable;

    /**
     * 可使用该模型的角色，逗号分隔，* 表示全部角色
     */
    @Column(name = "f_rolenames")
    private String roleNames;

    /**
     * 步骤 JSON
     */
    @Column(name = "f_detail")
    private String detail;

    @Transient
    private List<ProcessStep> steps;
}
