/*
 * Serialisable role value with an id and two name strings, held in the role sets of SysUser and
 * MyLoginResponse.
 */
package com.garralin.zbph.sys.domain;

import lombok.Data;

import java.io.Serializable;

/**
 * 用户服务返回的角色
 */
@Data
public class SimpleRole implements Serializable {
    private String id;
    private String rolename;
    private String rolenamestr;
}
