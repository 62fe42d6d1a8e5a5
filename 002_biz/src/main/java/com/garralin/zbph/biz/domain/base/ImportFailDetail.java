package com.garralin.zbph.biz.domain.base;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 导入失败明细
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ImportFailDetail {

    //行号
    private int rowIndex;

    //失败原因
    private String reason;
}
