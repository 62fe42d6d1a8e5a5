package com.garralin.zbph.biz.domain.base;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * 导入结果
 */
@Data
public class ImportResult<T> {

    /**
     * 总记录数
     */
    private int total;

    /**
     * 成功记录数
     */
    private int successCount;

    /**
     * 失败记录数
     */
    private int failCount;

    /**
     * 失败详情列表
     */
    private List<ImportFailDetail> failDetails = new ArrayList<>();

}
