/*
 * JPA entity pairing a role identifier with its display name in tb_zbph_process_role_dict.
 */
package com.garralin.zbph.biz.domain.base;

import lombok.Data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 流程角色字典：rolename 与用户角色的 rolename 对应
 */
@Data
@Entity
@Table(name = "tb_zbph_process_role_dict")
public class ProcessRoleDict {

    /**
     * The key is assigned by the caller; no generator is declared.
     */
    @Id
    @Column(name = "f_id")
    private String id;

    /**
     * 角色标识
     */
    @Column(name = "f_rolename")
    private String rolename;

    /**
     * 角色显示名称
     */
    @Column(name = "f_rolenamestr")
    private String rolenamestr;
}
