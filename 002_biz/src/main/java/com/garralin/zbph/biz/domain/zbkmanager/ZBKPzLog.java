/*
 * Maps one row of tb_zbph_zbk_pz_log through JPA with Lombok accessors, and the caller assigns the
 * id. The row refers to its setting through pzid alone, with no JPA relation.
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
 * 指标库配置修改日志：一次修改一行，记原值、新值、原因和修改人。
 */
@Data
@Entity
@Table(name = "tb_zbph_zbk_pz_log")
public class ZBKPzLog {
    @Id
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_pzid")
    private String pzid;
    @Column(name = "f_xzqdm")
    private String xzqdm;
    /**
     * year is stored as text, so filters must pass it as a string such as "2024", not as a number.
     */
    @Column(name = "f_year")
    private String year;
    @Column(name = "f_type")
    private String type;
    /**
     * oldValue and newValue are boxed Double and may be null, so any arithmetic on them must check
     * for null first or unboxing throws NullPointerException.
     */
    @Column(name = "f_old_value")
    private Double oldValue;
    @Column(name = "f_new_value")
    private Double newValue;
    @Column(name = "f_update_reason")
    private String updateReason;
    @Column(name = "f_userid")
    private String userid;
    @Column(name = "f_username")
    private String username;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @Column(name = "f_update_time")
    private Date updateTime;
}
