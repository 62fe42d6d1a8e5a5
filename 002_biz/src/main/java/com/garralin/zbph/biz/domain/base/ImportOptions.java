package com.garralin.zbph.biz.domain.base;

import lombok.Builder;
import lombok.Data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * 导入选项配置类
 */
@Data
@Builder
public class ImportOptions<T extends HashMap> {

    // 字段映射，key-英文名 value-中文名
    private Map<String, String> fieldMap;

    // 是否需要校验字段的合法性
    @Builder.Default
    private boolean checkValid = false;

    // 批处理大小，默认为1
    @Builder.Default
    private int batchSize = 1;

    // 自定义的批处理回调函数
    private Function<List<ImportRowContext<T>>, List> rowProcessor;

}
