/*
 * Mapped superclass that gives detail entities the f_id key and the f_xmid project column; it has
 * no table of its own.
 */
package com.garralin.zbph.biz.domain.base;

import lombok.Data;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * 项目关联信息（明细）基类：主键 f_id，所属项目 f_xmid。
 */
@Data
@MappedSuperclass
public abstract class BaseXmglxx implements Serializable {

    @Id
    @Column(name = "f_id")
    private String id;

    /**
     * 所属项目id
     */
    @Column(name = "f_xmid")
    private String xmid;
}
