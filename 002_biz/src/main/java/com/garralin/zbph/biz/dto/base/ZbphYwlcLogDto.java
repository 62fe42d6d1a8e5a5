/*
 * Holds one workflow log entry for a project: who acted, the action, the work-order and review
 * states with their display text, the opinion, the process ID and the time. Lombok @Data supplies
 * accessors, and Serializable lets it be serialized.
 */
package com.garralin.zbph.biz.dto.base;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class ZbphYwlcLogDto implements Serializable {

    /**
     * 主键ID
     */
    private String id;

    /**
     * 项目ID
     */
    private String xmid;

    /**
     * 工单类型
     */
    private String xmtype;

    /**
     * 用户ID
     */
    private String userid;

    /**
     * 用户名称
     */
    private String username;

    /**
     * 动作内容
     */
    private String action;

    /**
     * 工单状态
     */
    private String processstate;

    /**
     * 工单状态中文
     */
    private String processstatestr;

    /**
     * 审核意见
     */
    private String opinion;

    /**
     * 审核状态
     */
    private String checkstate;

    /**
     * 审核状态（中文）
     */
    private String checkstatestr;

    /**
     * 流程ID
     */
    private String processsid;

    /**
     * 操作时间
     */
    private Date createtime;
    /**
     * 中文名称
     */
    private String alisname;
}
