package com.garralin.zbph.biz.supoort.dkcalculate;

import java.io.Serializable;

import lombok.Data;

@Data
public class BaseCalculateDTO implements Serializable {
    /**
     * 调配的耕地面积上限
     * */
    private Double gdmjMax;
    /**
     * 调配的 stmj 面积上限
     * */
    private Double stmjMax;
    /**
     * 调配过滤条件
     *
     * 例如:
     *   xzqdm like '441481%'
     *   xzqdm like '441481%' and gdmjsy>50
     * */
    private String filterParam;
    /**
     * 排序条件，为空时默认按日期以及剩余耕地面积升序进行调配
     * */
    private String sortParam;
}
