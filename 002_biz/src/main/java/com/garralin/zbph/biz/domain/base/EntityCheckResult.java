/*
 * Generic check result that starts valid and carries a message and typed data.
 */
package com.garralin.zbph.biz.domain.base;

import lombok.Data;

/**
 * 数据合法性校验结果
 */
@Data
public class EntityCheckResult<T> {

    private boolean valid = true;

    private String msg;

    private T data;
}
