/*
 * JPA entity for one row of tb_zbph_base_check_detail, recording a single review step on a process
 * instance: who reviewed and when, the state code with its display name, and the opinion.
 */
package com.garralin.zbph.biz.domain.base;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 审核记录
 */
@Data
@Entity
@Table(name = "tb_zbph_base_check_detail")
public class BaseCheckDetail implements Serializable {

    /**
     * No generator is declared, so the caller must assign the key before persisting.
     */
    @Id
    @Column(name = "f_id")
    private String id;

    //流程实例id
    @Column(name = "f_processid")
    private String processId;

    //审核状态
    @Column(name = "f_checkstate")
    private String checkState;

    //审核状态名称
    @Column(name = "f_checkstatestr")
    private String checkStateStr;

    //审核意见
    @Column(name = "f_opinion")
    private String opinion;

    @Column(name = "f_check_userid")
    private String checkUserId;

    //审核人
    @Column(name = "f_check_username")
    private String checkUserName;

    @Column(name = "f_check_date")
    private Date checkDate;
}
