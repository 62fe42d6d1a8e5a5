package com.garralin.zbph.biz.service.zbtj.hz;

import com.garralin.zbph.biz.domain.zbtj.Zbhz;
import com.garralin.zbph.biz.service.base.AbstractXmxxService;

import java.util.List;

/**
 * 指标互转Service<br>
 */
public interface ZbhzService extends AbstractXmxxService<Zbhz> {

    /**
     * 根据交易编号获取互转数据列表
     * @param jybh
     * @param hzyy
     * @return
     */
    List<Zbhz> findByJybhAndHzyy(String jybh, String hzyy);

    /**
     * 根据流水号获取互转数据列表
     * @param hzrklsh
     * @return
     */
    List<Zbhz> findByHzrklsh(String hzrklsh);
}
