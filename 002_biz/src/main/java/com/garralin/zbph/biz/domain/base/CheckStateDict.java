/*
 * JPA entity for the review-state dictionary, mapping each state value to its display text; this
 * is the same pair that BaseCheckDetail stores as checkState and checkStateStr.
 */
package com.garralin.zbph.biz.domain.base;

import lombok.Data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 审核状态字典
 */
@Data
@Entity
@Table(name = "tb_zbph_process_checkstate_dict")
public class CheckStateDict {

    @Id
    @Column(name = "f_id")
    private String id;

    /**
     * 审核状态值
     */
    @Column(name = "f_checkstate")
    private String checkState;

    /**
     * 审核状态描述
     */
    @Column(name = "f_checkstatestr")
    private String checkStateStr;
}
