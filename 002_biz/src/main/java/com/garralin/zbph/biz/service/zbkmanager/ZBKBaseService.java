package com.garralin.zbph.biz.service.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKBaseDetail;

import java.util.List;

import org.springframework.data.domain.Page;

/**
 * Base detail records are kept one per xzqdm and zbnd pair and filled by syncInfo from the remote
 * index service; ZBKBaseServiceImpl counts queryPage pages from 1.
 */
public interface ZBKBaseService {

    /**
     * 同步指标库信息
     * @param xzqdm
     * @param year
     */
    void syncInfo(String xzqdm, String year);

    /**
     * 根据id查询信息
     * @param id
     * @return
     */
    ZBKBaseDetail queryInfo(String id);

    /**
     * 不分页查询
     * @param filterParam
     * @param sortParam
     * @return
     */
    List<ZBKBaseDetail> queryList(String filterParam, String sortParam);

    /**
     * 分页查询
     * @param filterParam
     * @param sortParam
     * @param page
     * @param size
     * @return
     */
    Page<ZBKBaseDetail> queryPage(String filterParam, String sortParam, int page, int size);
}
