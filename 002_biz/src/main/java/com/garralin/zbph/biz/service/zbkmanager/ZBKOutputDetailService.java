/*
 * Keeps ZBKOutputDetail records: lists them under a parent id, pages them by filter and sort
 * strings, and fetches them by one id or many. Saves or deletes one record, or deletes records by
 * lsh.
 */
package com.garralin.zbph.biz.service.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKOutputDetail;

import java.util.List;

import org.springframework.data.domain.Page;

public interface ZBKOutputDetailService {
    List<ZBKOutputDetail> findListBySid(String djid);
    Page<ZBKOutputDetail> queryByFilter(String filterItems, String sortItems, int page, int size);
    ZBKOutputDetail findById(String id);
    List<ZBKOutputDetail> findByIds(List<String> ids);
    void saveOrUpdate(ZBKOutputDetail zbkOutputDetail);
    void delete(ZBKOutputDetail zbkOutputDetail);

    void deleteByLsh(String lsh);
}
