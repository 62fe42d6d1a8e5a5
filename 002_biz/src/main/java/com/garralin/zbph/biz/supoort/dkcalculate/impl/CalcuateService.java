/*
 * Abstract way of computing plot allocation: from the area caps, filter and sort in a request, an
 * implementation returns ZgckBcgdDkDetail records.
 */
package com.garralin.zbph.biz.supoort.dkcalculate.impl;

import com.garralin.zbph.biz.domain.zgck.ZgckBcgdDkDetail;
import com.garralin.zbph.biz.supoort.dkcalculate.BaseCalculateDTO;

import java.util.List;

/**
 * 调配地块计算方式的抽象
 */
public abstract class CalcuateService {
    public abstract List<ZgckBcgdDkDetail> calculate( BaseCalculateDTO calculateDTO);
}
