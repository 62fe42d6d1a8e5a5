/*
 * Maps one row of tb_sys_dict to id, key, name and creation time. Lombok's @Data supplies
 * accessors, equals and hashCode; f_id has no generation strategy, so the caller sets it.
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
 * 数据字典
 */
@Data
@Entity
@Table(name = "tb_sys_dict")
public class Dict implements Serializable {
    @Id
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_key")
    private String key;
    @Column(name = "f_name")
    private String name;
    @Column(name = "f_creattime")
    private Date creattime;
}
