/*
 * Maps one row of tb_sys_operatelog: the operation's name, detail, type and system id, the user's
 * id and name, the IP and the creation time. The id has no generation strategy, so whoever writes
 * the log sets it.
 */
package com.garralin.zbph.sys.domain;

import lombok.Data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import java.io.Serializable;
import java.util.Date;

/**
 * 操作日志（名称、详情、操作类型、系统见 OpLog 注解）
 */
@Data
@Entity
@Table(name = "tb_sys_operatelog")
public class OperateLog implements Serializable {
    @Id
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_name")
    private String name;
    @Column(name = "f_detail")
    private String detail;
    @Column(name = "f_optype")
    private String opType;
    @Column(name = "f_systemid")
    private String systemId;
    @Column(name = "f_userid")
    private String userid;
    @Column(name = "f_username")
    private String username;
    @Column(name = "f_ip")
    private String ip;
    @Column(name = "f_createtime")
    private Date createtime;
}
