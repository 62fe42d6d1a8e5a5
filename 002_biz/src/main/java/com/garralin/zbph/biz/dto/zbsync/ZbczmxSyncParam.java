package com.garralin.zbph.biz.dto.zbsync;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

import java.util.Date;
import java.util.List;

/**
 * czrq is written with the pattern yyyy-MM-dd HH:mm:ss, which carries no zone offset. Null Double
 * sizes mean no value, not zero; qdlData stays null unless set.
 */
@Data
public class ZbczmxSyncParam {
    //流水号
    private String lsh;

    //操作类型
    private String czlx;

    //储备指标行政区代码
    private String cbzbxzqdm;

    //操作行政区代码
    private String czxzqdm;

    //指标类型
    private String zblx;

    //指标规模
    private Double zbgm;

    //水田规模
    private Double stgm;

    //粮食产能
    private Double lscn;

    //摘要
    private String zy;

    //操作日期
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date czrq;

    //操作人
    private String czr;

    //关联流水号
    private String gllsh;

    //报件流水号
    private String bjlsh;

    //项目或批次名称
    private String xmmcpcmc;

    //补充耕地确认单编号
    private String bcgdqrdbh;

    //地类明细
    private List<BcgddlmxSyncParam> qdlData;

}
