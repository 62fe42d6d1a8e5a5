package com.garralin.zbph.biz.dto.zbsync;

import lombok.Data;

import java.util.List;

/**
 * 占补关系挂钩：一个指标行政区的挂钩数
 */
@Data
public class ZbgxGgDataParam {
    //指标行政区代码
    private String zbxzqdm;

    //挂钩县级入库补充耕地指标
    private Double ggxfsrkzb;

    //挂钩以储备库结转指标
    private Double ggycbkzb;

    //挂钩以国家统筹指标
    private Double ggygjtczb;

    //挂钩水田面积
    private Double ggstmj;

    //挂钩粮食产能
    private Double gglscn;

    //挂钩操作明细（同一指标类型合并）
    private List<ZbczmxSyncParam> mxData;
}
