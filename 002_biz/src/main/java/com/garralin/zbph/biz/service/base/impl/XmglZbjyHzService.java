/*
 * Reads rows for a Zbjy record from ZbhzService.findByJybhAndHzyy, keyed by its jybh and an hzyy
 * value taken from segment. Only lookup does anything here; delete and batch save return without
 * acting.
 */
package com.garralin.zbph.biz.service.base.impl;

import cn.hutool.core.util.StrUtil;

import com.garralin.zbph.biz.domain.base.AbstractXmxx;
import com.garralin.zbph.biz.domain.zbjy.Zbjy;
import com.garralin.zbph.biz.service.base.BaseXmglxxService;
import com.garralin.zbph.biz.service.zbtj.hz.ZbhzService;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class XmglZbjyHzService implements BaseXmglxxService {
    @Autowired
    private ZbhzService zbhzService;

    @Override
    public List findByXmxx(AbstractXmxx abstractXmxx, String segment) {
        // A null argument also fails here, because instanceof is false for null.
        if (!(abstractXmxx instanceof Zbjy)) {
            throw new IllegalArgumentException("baseXmxx必须是Zbjy类型");
        }
        Zbjy zbjy = (Zbjy) abstractXmxx;
        String jybh = zbjy.getJybh();
        // A record without a jybh gets a new empty list, and no query runs.
        if (StrUtil.isBlank(jybh)) {
            return new ArrayList<>();
        }
        // A blank segment falls back to "01". For example, segment "" queries hzyy "01" and
        // segment "02" queries "02".
        String hzyy = StrUtil.isBlank(segment) ? "01" : segment;
        return zbhzService.findByJybhAndHzyy(jybh, hzyy);
    }

    @Override
    public void deleteByXmxx(AbstractXmxx baseXmxx, String segment) {
    }

    @Override
    public void batchInsertOrUpdate(SysUser opUser, AbstractXmxx baseXmxx, List list, String segment) {
    }
}
