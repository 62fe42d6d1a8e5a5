/*
 * Maps tb_zbph_zbk_sytj through JPA, one row per zbid, holding sy, yy and sd figures for each of
 * gdmj, stmj and cnzb. The copying constructor seeds a fresh row from a ZBKInputDetail.
 */
package com.garralin.zbph.biz.domain.zbkmanager;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 指标使用统计：每个指标（zbid）一行，剩余(sy)、已用(yy)、锁定(sd)三分。
 */
@Data
@Entity
@Table(name = "tb_zbph_zbk_sytj")
public class ZBKUseDetail {
    @Id
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_zbid")
    private String zbid;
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
     * JPA needs a no-argument constructor to build the entity when it loads rows.
     */
    public ZBKUseDetail() {
    }

    /**
     * 新入库的指标全部为剩余。
     */
    public ZBKUseDetail(ZBKInputDetail inputDetail) {
        // Each call makes a new random UUID for the row id. zbid is taken from the input detail's
        // id, so that id must already be set or zbid will be null.
        this.id = UUID.randomUUID().toString();
        this.zbid = inputDetail.getId();
        // Only the sy columns are copied, and yy and sd stay at 0.0. For example, an input with
        // gdmj 2.5 starts as gdmjsy 2.5, gdmjyy 0, gdmjsd 0.
        this.gdmjsy = inputDetail.getGdmj();
        this.stmjsy = inputDetail.getStmj();
        this.cnzbsy = inputDetail.getCnzb();
    }
}
