/*
 * JPA entity for one row of tb_zbph_task_manage, tracking a background task from its parameters
 * through its status to its message, result file and owning user.
 */
package com.garralin.zbph.biz.domain.base;

import lombok.Data;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 后台任务：param 为任务参数 JSON（classPath 指明执行的 BaseTaskExecuteService），
 * status 取 EnumStatusType 的值，msg 为执行结果或异常信息
 */
@Data
@Entity
@Table(name = "tb_zbph_task_manage")
public class BaseTaskManage {

    @Id
    @Column(name = "f_id")
    private String id;

    /**
     * 任务类型（参数中的 type）
     */
    @Column(name = "f_type")
    private String type;

    @Column(name = "f_param")
    private String param;

    /**
     * This is a nullable Integer rather than a primitive, so rows without a status load as null.
     */
    @Column(name = "f_status")
    private Integer status;

    /**
     * 1：本服务创建并执行的任务
     */
    @Column(name = "f_source")
    private Integer source;

    @Column(name = "f_msg")
    private String msg;

    /**
     * 结果文件路径，供下载
     */
    @Column(name = "f_filepath")
    private String filePath;

    @Column(name = "f_userid")
    private String userId;

    @Column(name = "f_username")
    private String userName;

    /**
     * Timestamps use LocalDateTime with no zone, unlike the Date fields in the other entities
     * here.
     */
    @Column(name = "f_createtime")
    private LocalDateTime createTime;

    @Column(name = "f_updatetime")
    private LocalDateTime updateTime;
}
