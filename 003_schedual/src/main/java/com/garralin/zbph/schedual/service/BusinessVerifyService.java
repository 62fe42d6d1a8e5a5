package com.garralin.zbph.schedual.service;

/**
 * 监控业务系统是否存在入库数据
 */
public interface BusinessVerifyService {

    /**
     * 开始服务
     */
    void start();

    /**
     * @param tbId
     * @throws Exception
     */
    boolean syncTb(String tbId, String dlbm, String xzqmc) throws Exception;

}
