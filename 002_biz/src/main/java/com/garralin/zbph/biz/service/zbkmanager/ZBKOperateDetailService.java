/*
 * Pages ZBKOperateDetail records by filter and sort strings, builds them from output or input
 * detail lists, and saves one record or a list. It also returns a Long total for an lsh and
 * deletes records by lsh.
 */
package com.garralin.zbph.biz.service.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKInputDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOperateDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOutputDetail;

import java.util.List;

import org.springframework.data.domain.Page;

public interface ZBKOperateDetailService {
    Page<ZBKOperateDetail> queryByFilter(String filterItems, String sortItems, int page, int size);
    List<ZBKOperateDetail> getOutputOperateDetail(List<ZBKOutputDetail> outputDetails);
    List<ZBKOperateDetail> getInputOperateDetail(List<ZBKInputDetail> inputDetails);
    void saveOrUpdate(ZBKOperateDetail zbkOperateDetail);
    void saveOrUpdate(List<ZBKOperateDetail> zbkOperateDetailList);
    Long queryTotal(String lsh);

    void deleteByLsh(String lsh);
}
