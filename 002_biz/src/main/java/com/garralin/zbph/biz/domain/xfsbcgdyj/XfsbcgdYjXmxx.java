/*
 * JPA entity for one precheck project; its dates are formatted for JSON in the GMT+8 zone.
 */
package com.garralin.zbph.biz.domain.xfsbcgdyj;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 补充耕地预检项目信息
 */
@Data
@Entity
@Table(name = "tb_zbph_bcgdyj_xmxx")
public class XfsbcgdYjXmxx implements Serializable {
    /**
     * No generator and no creation timestamp are declared, so callers set both id and createTime.
     */
    @Id
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_yjbh")
    private String yjbh;                 // 预检编号
    @Column(name = "f_name")
    private String name;                 // 项目名称
    /**
     * Only the date part is written to JSON, so any time of day is dropped on output, and a parsed
     * value lands at midnight GMT+8.
     */
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    @Column(name = "f_xmnf")
    private Date xmnf;                   // 项目年份（立项时间）
    @Column(name = "f_xzqdm")
    private String xzqdm;                // 行政区代码
    @Column(name = "f_status")
    private Integer status;              // 查验任务状态
    @Column(name = "f_rule_status")
    private Integer ruleStatus;          // 规则检查结果
    @Column(name = "f_sort")
    private Integer sort;                // 排序号
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @Column(name = "f_create_time")
    private Date createTime;             // 创建时间

    private static final long serialVersionUID = 1L;
}
