package com.garralin.zbph.biz.service.zbkhandler;

import com.garralin.zbph.biz.domain.zbtj.Zbhj;
import com.garralin.zbph.biz.domain.zbtj.ZbhjMx;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.List;

/**
 * The subtraction method returns the output serial number, which is also written to zbhj and to
 * each detail.
 */
public interface ZbkSubtractionHandler {


    /**
     * 指标核减逻辑
     * @param zbhjmxs
     * @param zbhj
     * @param sysUser
     * @return
     */
    String subtraction(List<ZbhjMx> zbhjmxs, Zbhj zbhj, SysUser sysUser);


    /**
     * 核减撤销
     * @param zbhj
     * @param sysUser
     * @return
     */
    String revert(Zbhj zbhj, SysUser sysUser);
}
