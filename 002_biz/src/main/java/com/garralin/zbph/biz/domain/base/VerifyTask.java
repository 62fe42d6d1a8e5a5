/*
 * JPA entity tracking one data-verification job sent to an analysis service. It runs from the
 * business record and type, through the remote task number, to the final status, rule result and
 * message. Lombok supplies a builder and both constructors.
 */
package com.garralin.zbph.biz.domain.base;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.GenericGenerator;

/**
 * 分析服务数据查验任务：taskId 为分析服务返回的任务号，customClass 为任务完成后处理的
 * VerifyTaskManageService 实现类；status 0 为进行中，完成后为分析服务的状态码（200/500），
 * ruleStatus 1 通过、2 未通过
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "tb_zbph_verify_task")
public class VerifyTask {

    /**
     * A generator named uuid2, using the uuid2 strategy, fills the key on persist.
     */
    @Id
    @GeneratedValue(generator = "uuid2")
    @GenericGenerator(name = "uuid2", strategy = "uuid2")
    @Column(name = "f_id")
    private String id;

    /**
     * 业务主键（项目 id）
     */
    @Column(name = "f_pid")
    private String pid;

    /**
     * 业务类型
     */
    @Column(name = "f_type")
    private String type;

    @Column(name = "f_taskid")
    private String taskId;

    @Column(name = "f_servicename")
    private String serviceName;

    @Column(name = "f_customclass")
    private String customClass;

    @Column(name = "f_status")
    private Integer status;

    @Column(name = "f_rulestatus")
    private Integer ruleStatus;

    @Column(name = "f_message")
    private String message;

    /**
     * Hibernate sets createTime when the row is first inserted, so callers need not supply it.
     */
    @CreationTimestamp
    @Column(name = "f_createtime")
    private Date createTime;
}
