/*
 * Contract for reducing indicators for a ZbkkjXmxx project and for undoing that reduction.
 */
package com.garralin.zbph.biz.service.zbkhandler;

import com.garralin.zbph.biz.domain.zbkkj.ZbkkjXmxx;
import com.garralin.zbph.sys.domain.SysUser;

public interface ZbkReduceHandler {


    /**
     * 耕地核减
     *
     * @param zbkkjXmxx
     * @param sysUser
     */
    void reduce(ZbkkjXmxx zbkkjXmxx, SysUser sysUser);

    /**
     * Undoes an earlier reduce for the same project record.
     */
    void revert(ZbkkjXmxx zbkkjXmxx, SysUser sysUser);


}
