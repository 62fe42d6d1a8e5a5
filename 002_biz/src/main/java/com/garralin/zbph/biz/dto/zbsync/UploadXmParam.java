/*
 * Carries one project record for upload; only zbrksj is a Date, which fastjson reads and writes as
 * yyyy-MM-dd HH:mm:ss, while lxsj and yssj stay unparsed strings.
 */
package com.garralin.zbph.biz.dto.zbsync;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

import java.util.Date;

/**
 * Lombok generates the accessors; the boxed Double areas stay null when unset.
 */
@Data
public class UploadXmParam {
    //项目编号
    private String xmbh;

    //项目或批次名称
    private String xmmcpcmc;

    //项目行政区代码
    private String xzqdm;

    //立项时间
    private String lxsj;

    //验收时间
    private String yssj;

    //项目类型
    private String xmlx;

    //项目建设总规模
    private Double xmjszgm;

    //补充耕地面积
    private Double bcgdmj;

    //补充水田面积
    private Double bcstmj;

    //净增耕地面积
    private Double jzgdmj;

    //净增水田面积
    private Double jzstmj;

    //补充耕地平均质量等别
    private Double bcgdpjzldb;

    //指标入库时间
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date zbrksj;

    //耕地质量等级
    private String gdzldj;
}
