package com.garralin.zbph.biz.service.zbkhandler;

import com.garralin.zbph.biz.domain.zbtj.Zbdj;
import com.garralin.zbph.biz.domain.zbtj.ZbdjMx;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.List;

/**
 * Freezes indicators by writing a library output, and undoes that output through its recorded
 * serial number.
 */
public interface ZbkFreezeHandler {


    /**
     * 违法用地冻结
     *
     * @param zbdj
     * @param mxDetails
     * @param sysUser
     */
    void freeze(Zbdj zbdj, List<ZbdjMx> mxDetails, SysUser sysUser);

    /**
     * 违法用地单位撤销
     *
     * @param zbdj
     * @param sysUser
     */
    void revert(Zbdj zbdj, SysUser sysUser);
}
