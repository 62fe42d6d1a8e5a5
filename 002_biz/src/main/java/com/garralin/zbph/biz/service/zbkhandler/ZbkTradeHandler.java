/*
 * Contract for locking and unlocking the indicators described by a ZbjyIndicatorParam for a user;
 * both calls return a String.
 */
package com.garralin.zbph.biz.service.zbkhandler;

import com.garralin.zbph.biz.dto.zbjy.ZbjyIndicatorParam;
import com.garralin.zbph.sys.domain.SysUser;

public interface ZbkTradeHandler {


    /**
     * 指标流转
     *
     * @param indicatorParam
     * @param sysUser
     */
    String lockIndicators(ZbjyIndicatorParam indicatorParam, SysUser sysUser);


    String unlockIndicators(ZbjyIndicatorParam indicatorParam, SysUser sysUser);





}
