/*
 * Declares lookups of ZbjyYssj records by jybh and tslx or by clstate, and an update of a record's
 * clstate and cljg.
 */
package com.garralin.zbph.biz.service.zbtj.jy;

import com.garralin.zbph.biz.domain.zbjy.ZbjyYssj;
import com.garralin.zbph.biz.service.base.AbstractXmxxService;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.List;

/**
 * 指标交易业务通用接口<br>
 */
public interface ZbjyYssjService extends AbstractXmxxService<ZbjyYssj> {

    List<ZbjyYssj> findByJybhAndTslx(String jybh,String tslx);

    List<ZbjyYssj> findByClstate(String clstate);

    void updateProcessState(String id, String clstate, String cljg, SysUser user);
}
