/*
 * Data holder whose accessors Lombok's @Data generates; it carries numeric totals for one region
 * code and nests a list of ZbczmxSyncParam detail records in mxData.
 */
package com.garralin.zbph.biz.dto.zbsync;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

import java.util.Date;
import java.util.List;

@Data
public class JczbkSyncParam {
    private String xzqdm;

    private Double ycbkslzb;

    private Double ycbkstzb;

    private Double ycbklscn;

    private Double ygjtcslzb;

    private Double ygjtcstzb;

    private Double ygjtclscn;

    private Double xrkbcgdzb;

    private Double cnslzb;

    private Double cnstzb;

    private Double cnlscn;

    private Double qzslzb;

    private Double qzstzb;

    private Double qzlscn;
    /**
     * fastjson reads and writes gxsj as text in this pattern instead of its default date form.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date gxsj;
    private String zbnd;
    private String jzfs;
    private String bz;

    private List<ZbczmxSyncParam> mxData;
}
