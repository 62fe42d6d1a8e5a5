package com.garralin.zbph.biz.service.zbsync;

import com.alibaba.fastjson.JSONObject;

/**
 * 指标库数据同步
 * 指标信息入库服务接口
 */
public interface ZbrkService {
    /**
     * 历史指标入库流水详情同步服务接口
     *
     * @param param
     */
    void saveHistoryDetails(JSONObject param);

    /**
     * 地类宗地结转指标同步服务接口
     * 公路结转指标同步服务接口
     *
     * @param param
     */
    void saveCarryoverIndex(JSONObject param);

}
