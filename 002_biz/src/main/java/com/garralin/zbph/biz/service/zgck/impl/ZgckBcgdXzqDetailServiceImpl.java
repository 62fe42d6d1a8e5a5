/*
 * Loads a project's detail rows and attaches to each a statistics record chosen by which keys the
 * row has: bcdlbm with bcgddb, bcdlbm alone, or neither. Each lookup also uses the row's xzqdm and
 * zblx.
 */
package com.garralin.zbph.biz.service.zgck.impl;

import cn.hutool.core.util.StrUtil;

import com.garralin.zbph.biz.domain.zgck.ZgckBcgdXzqDetail;
import com.garralin.zbph.biz.service.base.impl.BaseXmglxxServiceImpl;
import com.garralin.zbph.biz.service.zbktj.ZbkdltjService;
import com.garralin.zbph.biz.service.zbktj.ZbkgltjService;
import com.garralin.zbph.biz.service.zgck.ZgckBcgdXzqDetailService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZgckBcgdXzqDetailServiceImpl extends BaseXmglxxServiceImpl<ZgckBcgdXzqDetail> implements ZgckBcgdXzqDetailService {

    @Autowired
    private ZbkgltjService zbkgltjService;

    @Autowired
    private ZbkdltjService zbkdltjService;

    @Override
    public List<ZgckBcgdXzqDetail> findByXmid(String xmid) {
        List<ZgckBcgdXzqDetail> list = super.findByXmid(xmid);
        list.forEach(f -> {
            // The branch needing both keys comes first because the bcdlbm-only branch would also
            // match such rows. A row with bcgddb set but a blank bcdlbm matches no branch and
            // keeps whatever zbkgltj it had.
            if (StrUtil.isNotBlank(f.getBcdlbm()) && f.getBcgddb() != null) {
                //按地类编码+地貌
                f.setZbkgltj(zbkdltjService.find(f.getXzqdm(), f.getZblx(), f.getBcdlbm(), f.getBcgddb()));
            } else if (StrUtil.isNotBlank(f.getBcdlbm())) {
                //按地类编码
                f.setZbkgltj(zbkdltjService.find(f.getXzqdm(), f.getZblx(), f.getBcdlbm()));
            } else if (StrUtil.isBlank(f.getBcdlbm()) && f.getBcgddb() == null) {
                //按项目所在行政区
                f.setZbkgltj(zbkgltjService.findByxzqdmAndzblx(f.getXzqdm(), f.getZblx()));
            }
        });
        return list;
    }
}
