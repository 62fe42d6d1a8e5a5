/*
 * Project attributes sent to the analysis service as its filter: type, scale and two dates,
 * followed by area and grade figures.
 */
package com.garralin.zbph.biz.dto.base;

import lombok.Data;

/**
 * 发送给分析服务的项目信息（filter）
 */
@Data
public class TaskXmxxDTO {

    private String xmlx;
    private Double xmjszgm;
    /**
     * Dates are held as strings and passed through unparsed.
     */
    private String lxsj;
    private String yssj;

    private Double xzgdmj;
    private Double xzstmj;
    private Double xzsjdmj;
    private Double tzgzgdmj;
    private Double tzgzstmj;

    /**
     * The rk_ fields keep their underscores, and the property names derived from their getters
     * carry them too.
     */
    private Double rk_bcgdmj;
    private Double rk_jzgdmj;
    private Double rk_bcstmj;
    private Double rk_jzstmj;
    private Double rk_bcsjdmj;
    private Double rk_jzsjdmj;
    private Double rk_bcgdpjzldb;
    private Double rk_tzgzgdmj;
    private Double rk_tzgzstmj;
    private Double rk_gzqgdzldb;
    private Double rk_gzhgdzldb;
    private Double rk_tzjzgdmj;
    private Double rk_tzjzstmj;
}
