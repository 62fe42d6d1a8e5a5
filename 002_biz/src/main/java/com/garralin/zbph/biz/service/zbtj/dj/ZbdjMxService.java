package com.garralin.zbph.biz.service.zbtj.dj;

import com.garralin.zbph.biz.domain.zbtj.ZbdjMx;

import java.util.Map;

import org.springframework.data.domain.Page;

/**
 * 占补平衡入库明细服务-。
 */
public interface ZbdjMxService {

	/**
	 * 分页查询
	 * @param filterParam
	 * @param sortParam
	 * @param start
	 * @param limit
	 * @return
	 */
    Page<ZbdjMx> queryByFilter(String filterParam, String sortParam, int start, int limit);

	/**
	 * 得到指标数据
	 * @param xmid
	 * @return
	 */
    Map<String, Double> getStatic(String xmid);
}
