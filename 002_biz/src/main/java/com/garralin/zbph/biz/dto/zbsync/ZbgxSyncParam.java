package com.garralin.zbph.biz.dto.zbsync;

import java.util.List;

import lombok.Data;

/**
 * 建设项目挂钩补充耕地指标信息（占补关系）挂钩参数
 */
@Data
public class ZbgxSyncParam {
    //项目名称
    private String xmmc;

    //项目用地类型 01 单独选址 02 城镇村批次 03 其他
    private String xmydlx;

    private String sheng;

    private String shi;

    private String xian;

    //建设用地总面积
    private Double jsydzmj;

    //应补充耕地面积
    private Double ybcgdmj;

    //是否承诺项目
    private String cnxmbs;

    //补充耕地确认单编号
    private String bcgdqrdbh;

    private String bz;

    //是否国家重点建设项目
    private String sjyszdjsxmbs;

    //操作行政区代码
    private String czxzqdm;

    //挂钩时间
    private String ggsj;

    private List<ZbgxGgDataParam> ggData;
}
