/*
 * JPA entity for tb_sys_config. Each row is one key and value pair with an integer type and a
 * description. The String id has no generator, so callers assign it. The Java names key, value and
 * desc map to f_-prefixed columns.
 */
package com.garralin.zbph.sys.domain;

import lombok.Data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import java.io.Serializable;

/**
 * 系统配置项（键值对）
 */
@Data
@Entity
@Table(name = "tb_sys_config")
public class SysConfig implements Serializable {
    @Id
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_key")
    private String key;
    @Column(name = "f_value")
    private String value;
    @Column(name = "f_type")
    private Integer type;
    @Column(name = "f_desc")
    private String desc;
}
