package com.garralin.zbph.biz.service.zbtj.dj;

import com.garralin.zbph.biz.domain.zbtj.ZbhzMx;

import org.springframework.data.domain.Page;

/**
 * 占补平衡汇总明细服务-。
 */
public interface ZbhzMxService {

	/**
	 * 分页查询
	 * @param filterParam
	 * @param sortParam
	 * @param start
	 * @param limit
	 * @return
	 */
    Page<ZbhzMx> queryByFilter(String filterParam, String sortParam, int start, int limit);
}
