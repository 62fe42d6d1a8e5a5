/*
 * Maps the read-only view of indicator parcels as a JPA entity with Lombok accessors. Each area
 * and the capacity have a total and three parts: sy for remaining, yy for used and sd for locked.
 * The seven-argument constructor builds a project-level summary rather than a single parcel, and
 * fills only the project code and six sums.
 */
package com.garralin.zbph.biz.domain.zbkmanager;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 指标地块（只读视图 v_zbph_zbk_dkmx）：入库明细连同其剩余、已用、锁定量。
 */
@Data
@Entity
@Table(name = "v_zbph_zbk_dkmx")
public class ZBKDKDetail {
    @Id
    @Column(name = "f_id")
    private String id;
    /**
     * 入库流水号
     */
    @Column(name = "f_sid")
    private String sid;
    @Column(name = "f_srcid")
    private String srcid;
    @Column(name = "f_czlx")
    private String czlx;
    @Column(name = "f_zblx")
    private String zblx;
    @Column(name = "f_rklx")
    private String rklx;
    @Column(name = "f_zbxzqdm")
    private String zbxzqdm;
    @Column(name = "f_zbxzqmc")
    private String zbxzqmc;
    @Column(name = "f_czxzqdm")
    private String czxzqdm;
    @Column(name = "f_czxzqmc")
    private String czxzqmc;
    @Column(name = "f_dkxzqdm")
    private String dkxzqdm;
    @Column(name = "f_dkxzqmc")
    private String dkxzqmc;
    @Column(name = "f_xmbh")
    private String xmbh;
    @Column(name = "f_xmmc")
    private String xmmc;
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    @Column(name = "f_xmjgysrq")
    private Date xmjgysrq;
    @Column(name = "f_dkid")
    private String dkid;
    @Column(name = "f_dkbh")
    private String dkbh;
    @Column(name = "f_dkmc")
    private String dkmc;
    @Column(name = "f_dlbm")
    private String dlbm;
    @Column(name = "f_dlmc")
    private String dlmc;
    /**
     * Measures are primitive doubles, so an object built without setting them reads 0, not null.
     */
    @Column(name = "f_gddb")
    private double gddb;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @Column(name = "f_date")
    private Date date;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @Column(name = "f_operdate")
    private Date operDate;
    @Column(name = "f_userid")
    private String userid;
    @Column(name = "f_username")
    private String username;
    @Column(name = "f_gdmj")
    private double gdmj;
    @Column(name = "f_stmj")
    private double stmj;
    @Column(name = "f_cnzb")
    private double cnzb;
    @Column(name = "f_gdmj_sy")
    private double gdmjsy;
    @Column(name = "f_gdmj_yy")
    private double gdmjyy;
    @Column(name = "f_gdmj_sd")
    private double gdmjsd;
    @Column(name = "f_stmj_sy")
    private double stmjsy;
    @Column(name = "f_stmj_yy")
    private double stmjyy;
    @Column(name = "f_stmj_sd")
    private double stmjsd;
    @Column(name = "f_cnzb_sy")
    private double cnzbsy;
    @Column(name = "f_cnzb_yy")
    private double cnzbyy;
    @Column(name = "f_cnzb_sd")
    private double cnzbsd;

    /**
     * No-argument constructor for JPA; declaring the seven-argument constructor removes the
     * default one, so this one has to stay.
     */
    public ZBKDKDetail() {
    }

    /**
     * 按项目汇总（ZBKDKDetailRepository.sumListByXmbhs）；空合计记为 0。
     */
    public ZBKDKDetail(String xmbh, Double gdmj, Double stmj, Double gdmjyy, Double stmjyy, Double gdmjsy, Double stmjsy) {
        // Parameters come in the order total, used, remaining (gdmjyy and stmjyy before gdmjsy and
        // stmjsy), which is not the field order, so a query that passes sums by position must
        // follow it. A null sum, which SQL SUM gives over no rows, becomes 0, so gdmj = null and
        // gdmjyy = 2.5 yield 0 and 2.5. Fields not passed, such as cnzb and the sd parts, stay 0.
        this.xmbh = xmbh;
        this.gdmj = gdmj == null ? 0 : gdmj;
        this.stmj = stmj == null ? 0 : stmj;
        this.gdmjyy = gdmjyy == null ? 0 : gdmjyy;
        this.stmjyy = stmjyy == null ? 0 : stmjyy;
        this.gdmjsy = gdmjsy == null ? 0 : gdmjsy;
        this.stmjsy = stmjsy == null ? 0 : stmjsy;
    }
}
