/*
 * Summary row for one acceptance project: identifiers, creation time, and stored, used and
 * remaining amounts of cultivated land and paddy, plus a linked-project count.
 */
package com.garralin.zbph.biz.dto.xfsbcgdys;

import lombok.Data;

/**
 * 验收项目指标使用概览
 */
@Data
public class OverviewYsDTO {
    private String xmid;
    private String xmbh;
    private String xmmc;
    private String time;                 // 创建时间
    private Double rkGdsl;               // 入库耕地数量
    private Double rkStsl;               // 入库水田数量
    private Double yyGdsl;               // 已用耕地数量
    private Double yyStsl;               // 已用水田数量
    /**
     * Remaining amounts are carried as supplied; nothing here derives them from the stored and
     * used figures.
     */
    private Double syGdsl;               // 剩余耕地数量
    private Double syStsl;               // 剩余水田数量
    private Integer yyGgxm;              // 已挂钩项目数
}
