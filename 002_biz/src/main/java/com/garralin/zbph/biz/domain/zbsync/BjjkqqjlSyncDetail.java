/*
 * Maps tb_zbph_sync_bjjkqqjl through JPA with Lombok accessors, one row per logged call, with its
 * parameters and result kept as text.
 */
package com.garralin.zbph.biz.domain.zbsync;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 部接口请求记录：每次调用部级接口一条（任务名、接口名、上行/下行、请求参数、返回结果、状态 0 成功 1 失败）。
 */
@Data
@Entity
@Table(name = "tb_zbph_sync_bjjkqqjl")
public class BjjkqqjlSyncDetail {
    @Id
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_task_name")
    private String taskName;

    @Column(name = "f_interface_name")
    private String interfaceName;

    @Column(name = "f_interface_type")
    private String interfaceType;

    @Column(name = "f_request_time")
    private Date requestTime;

    @Column(name = "f_request_param")
    private String requestParam;

    @Column(name = "f_response_result")
    private String responseResult;

    /**
     * status is a String, so checks must compare text values such as "0", not numbers.
     */
    @Column(name = "f_status")
    private String status;
}
