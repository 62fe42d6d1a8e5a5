/*
 * Dictionary row that resolves a listener name to an implementation class name; the class itself
 * is not loaded here.
 */
package com.garralin.zbph.biz.domain.base;

import lombok.Data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 流程监听字典：步骤配置中的监听名称对应的实现类
 */
@Data
@Entity
@Table(name = "tb_zbph_process_listener_dict")
public class TaskListenerDetailDict {

    /**
     * The key is assigned by the caller; no generator is declared.
     */
    @Id
    @Column(name = "f_id")
    private String id;

    /**
     * 监听名称
     */
    @Column(name = "f_name")
    private String name;

    /**
     * 监听实现类全名
     */
    @Column(name = "f_classname")
    private String className;
}
