/*
 * Serialisable holder for the current user's account fields, department, region code, full region
 * name and role set. It is not a JPA entity, so nothing in it is persisted here.
 */
package com.garralin.zbph.sys.domain;

import lombok.Data;

import java.io.Serializable;
import java.util.Set;

/**
 * 当前登录用户（由用户服务返回的用户信息组成）
 */
@Data
public class SysUser implements Serializable {
    private String id;
    private String username;
    private String alisname;
    private String password;
    private String tel;
    private String deptId;
    /** 行政区代码 */
    private String xzqdm;
    /** 完整行政区名称 */
    private String fullXzqmc;
    /**
     * A Set, so SimpleRole's Lombok equals and hashCode over id and both names decide which roles
     * count as duplicates.
     */
    private Set<SimpleRole> roles;
}
