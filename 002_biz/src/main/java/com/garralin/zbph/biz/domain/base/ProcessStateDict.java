/*
 * JPA entity for one row of the process state dictionary table, pairing a process state value with
 * its descriptive text and keyed by a string id.
 */
package com.garralin.zbph.biz.domain.base;

import lombok.Data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * @Description 流程状态字典
 */
@Data
@Entity
@Table(name = "tb_zbph_process_processstate_dict")
public class ProcessStateDict {

    @Id
    @Column(name = "f_id")
    private String id;

    /**
     * 流程状态值
     */
    @Column(name = "f_processstate")
    private String processState;

    /**
     * 流程状态描述
     */
    @Column(name = "f_processstatestr")
    private String processStateStr;
}
