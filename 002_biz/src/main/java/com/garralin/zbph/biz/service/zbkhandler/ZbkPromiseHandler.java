/*
 * Contract for applying a Zbcndx record against the indicator store on behalf of the acting user.
 */
package com.garralin.zbph.biz.service.zbkhandler;

import com.garralin.zbph.biz.domain.zbjz.Zbcndx;
import com.garralin.zbph.sys.domain.SysUser;

public interface ZbkPromiseHandler {


    /**
     * 规划落实
     *
     * @param zbcndx
     * @param sysUser
     */
    void fulfill(Zbcndx zbcndx, SysUser sysUser);

}
