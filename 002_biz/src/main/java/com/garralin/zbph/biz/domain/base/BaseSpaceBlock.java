/*
 * Shared JPA mapping for spatial block entities; subclasses inherit the f_id key and the f_xmid
 * project link as columns.
 */
package com.garralin.zbph.biz.domain.base;

import lombok.Data;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * 项目空间范围（图斑）基类：主键 f_id，所属项目 f_xmid。
 */
@Data
@MappedSuperclass
public abstract class BaseSpaceBlock implements Serializable {

    @Id
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_xmid")
    private String xmid;
}
