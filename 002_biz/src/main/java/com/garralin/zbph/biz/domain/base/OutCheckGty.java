/*
 * JPA entity for one block sent to field checking. Lombok supplies a builder plus no-argument and
 * all-argument constructors, which serve both JPA and the builder. It keeps the identifiers of the
 * block, project and import batch, plus a state code.
 */
package com.garralin.zbph.biz.domain.base;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 外网过塔影快照（推送到外业核查的地块及其结果状态）
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "tb_zbph_out_check_gty")
public class OutCheckGty implements Serializable {

    /**
     * Hibernate generates a uuid2 string on persist, so a builder call should leave id unset for
     * new rows.
     */
    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid2")
    @Column(name = "f_id")
    private String id;

    //标识码
    @Column(name = "f_bsm")
    private String bsm;

    //影像项目编号
    @Column(name = "f_yxxmbh")
    private String yxxmbh;

    //地块编号
    @Column(name = "f_dikuai_no")
    private String dikuaiNO;

    //项目id
    @Column(name = "f_project_id")
    private String projectId;

    //项目阶段
    @Column(name = "f_xmjd")
    private String xmjd;

    //状态
    @Column(name = "f_state")
    private Integer state;

    //地块id
    @Column(name = "f_dk_id")
    private String dkId;

    //来源
    @Column(name = "f_source")
    private String source;

    //导入批次id
    @Column(name = "f_import_id")
    private String importId;

    @Column(name = "f_remark")
    private String remark;

    /**
     * These times are not filled automatically here; callers set the creation and update times
     * themselves.
     */
    @Column(name = "f_create_time")
    private Date createTime;

    @Column(name = "f_update_time")
    private Date updateTime;
}
