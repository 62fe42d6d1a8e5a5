/*
 * Pages ZbdjMx detail rows by a filter string and builds summary figures for one xmid. getStatic
 * loads the xmid's details through the base class, sums their sizes, and counts the plot details
 * for each row's xmbh through ZBKDKDetailService.
 */
package com.garralin.zbph.biz.service.zbtj.dj.impl;

import com.garralin.base.support.QueryParamUtil;
import com.garralin.base.support.QuerySpecification;
import com.garralin.zbph.biz.dao.zbtj.ZbdjMxRepository;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKDKDetail;
import com.garralin.zbph.biz.domain.zbtj.ZbdjMx;
import com.garralin.zbph.biz.service.base.impl.BaseXmglxxServiceImpl;
import com.garralin.zbph.biz.service.zbkmanager.ZBKDKDetailService;
import com.garralin.zbph.biz.service.zbtj.dj.ZbdjMxService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

/**
 * 占补平衡入库-明细-接口实现。
 */
@Service
public class ZbdjMxServiceImpl extends BaseXmglxxServiceImpl<ZbdjMx> implements ZbdjMxService {

	@Autowired
	private ZbdjMxRepository zbdjMxRepository;
	@Autowired
    private ZBKDKDetailService zbkdkDetailService;

	@Override
	public Page<ZbdjMx> queryByFilter(String filterParam, String sortParam, int start, int limit) {
		// start is 1-based, so start 1 becomes page index 0. The filter is parsed by
		// QuerySpecification and the sort string by QueryParamUtil.
		Page<ZbdjMx> results = (Page<ZbdjMx>) zbdjMxRepository.findAll(
                (Specification) new QuerySpecification(filterParam),
                PageRequest.of(start - 1, limit, QueryParamUtil.parseSortParams(sortParam)));
        return results;
	}

	@Override
	public Map<String, Double> getStatic(String xmid) {
		Map<String, Double> result = new HashMap<>();

		// All four counters start at zero, so an xmid with no details returns zeros under every
		// key.
		double xm = 0d, dk =0d,gd =0d, st=0d;

		List<ZbdjMx> list = super.findByXmid(xmid);
		if (list != null && list.size() > 0) {
			// xm is the number of detail rows.
			xm = list.size();

			for (ZbdjMx mx : list) {
				String xmbh = mx.getXmbh();

				double djzbgm = mx.getDjzbgm();
				double djstgm = mx.getDjstgm();
				// Only positive sizes are added. For example djzbgm values 2.5 and -1 give gd =
				// 2.5.
				if (djzbgm > 0) {
					gd += djzbgm;
				}
				if (djstgm > 0) {
					st += djstgm;
				}

				// Rows that share an xmbh have their plot details counted again for each row.
				List<ZBKDKDetail> dks = zbkdkDetailService.findListByXmbh(xmbh);
				if(dks != null && dks.size()>0){
					dk += dks.size();
				}

			}

		}


		// The keys are xm, dk, gd and st.
		result.put("xm",xm);
		result.put("dk",dk);
		result.put("gd",gd);
		result.put("st",st);
		return result;
	}


}
