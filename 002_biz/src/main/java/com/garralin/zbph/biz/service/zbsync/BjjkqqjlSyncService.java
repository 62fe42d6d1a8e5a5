/*
 * Contract for records of outside-interface requests: build one from a path and its parameters,
 * save it, page through the records, and delete one by id.
 */
package com.garralin.zbph.biz.service.zbsync;

import com.garralin.zbph.biz.domain.zbsync.BjjkqqjlSyncDetail;

import org.springframework.data.domain.Page;

/**
 * 部接口请求记录服务
 */
public interface BjjkqqjlSyncService {

    BjjkqqjlSyncDetail builder(String interfacePath, String requestParam);

    BjjkqqjlSyncDetail save(BjjkqqjlSyncDetail detail);

    Page<BjjkqqjlSyncDetail> findPages(String filterParam, String sortParam, int page, int size);

    void delBjjkqqjlById(String id);
}
