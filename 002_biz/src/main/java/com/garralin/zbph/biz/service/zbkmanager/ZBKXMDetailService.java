/*
 * Pages ZBKXMDetail records by filter and sort strings with a loadRefs flag, and finds one record
 * by xmbh.
 */
package com.garralin.zbph.biz.service.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKXMDetail;

import org.springframework.data.domain.Page;

public interface ZBKXMDetailService {
    Page<ZBKXMDetail> queryByFilter(String filterItems, String sortItems, int page, int size, boolean loadRefs);
    ZBKXMDetail findByXmbh(String xmbh);
}
