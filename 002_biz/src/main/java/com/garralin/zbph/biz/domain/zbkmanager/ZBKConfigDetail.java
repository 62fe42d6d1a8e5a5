/*
 * Maps one configuration row as a JPA entity with Lombok accessors; the region, year and type
 * columns say which setting the numeric value and the update reason belong to.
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
 * 指标库配置：某行政区某年度某类配置（EnumZBKPzType）的值；pid 为上级行政区代码。
 */
@Data
@Entity
@Table(name = "tb_zbph_zbk_pz")
public class ZBKConfigDetail {
    @Id
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_pid")
    private String pid;
    @Column(name = "f_xzqdm")
    private String xzqdm;
    @Column(name = "f_xzqmc")
    private String xzqmc;
    @Column(name = "f_year")
    private String year;
    /**
     * Holds the type as its stored code string, not as an enum value, so callers convert it when
     * they read it.
     */
    @Column(name = "f_type")
    private String type;
    @Column(name = "f_value")
    private Double value;
    @Column(name = "f_update_reason")
    private String updateReason;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @Column(name = "f_update_time")
    private Date updateTime;
}
