/*
 * Maps one row of the base indicator table as a JPA entity with Lombok accessors: the region, the
 * indicator year, the cultivated and paddy areas, grain capacity and the update time.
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
 * 部级基础指标库信息（/index/getAllzb 同步结果），每个行政区、指标年度一行。
 */
@Data
@Entity
@Table(name = "tb_zbph_zbk_base")
public class ZBKBaseDetail {
    @Id
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_xzqdm")
    private String xzqdm;
    @Column(name = "f_xzqmc")
    private String xzqmc;
    @Column(name = "f_zbnd")
    private String zbnd;
    @Column(name = "f_gdmj")
    private Double gdmj;
    @Column(name = "f_stmj")
    private Double stmj;
    @Column(name = "f_cnzb")
    private Double cnzb;
    /**
     * Serialized to JSON as yyyy-MM-dd HH:mm:ss in GMT+8, whatever the server's default time zone.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @Column(name = "f_updatetime")
    private Date updatetime;
}
