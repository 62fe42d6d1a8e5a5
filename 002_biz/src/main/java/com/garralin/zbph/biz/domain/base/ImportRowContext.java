package com.garralin.zbph.biz.domain.base;

import com.garralin.zbph.sys.domain.SysUser;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.HashMap;

/**
 * 批量数据项处理上下文，包含实体对象、行索引及当前用户
 */
@Data
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ImportRowContext<T extends HashMap> {
    // 实体对象
    private T entity;
    // 数据项行索引
    private int rowIndex;
    // 当前操作用户
    private SysUser sysUser;
}
