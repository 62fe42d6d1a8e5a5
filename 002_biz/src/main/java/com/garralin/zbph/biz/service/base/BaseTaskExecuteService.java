/*
 * Runs one BaseTaskManage with a parameter Map and the acting SysUser, letting any Exception
 * propagate.
 */
package com.garralin.zbph.biz.service.base;

import com.garralin.zbph.biz.domain.base.BaseTaskManage;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.Map;

public interface BaseTaskExecuteService {

    void execute(Map param, SysUser user, BaseTaskManage task) throws Exception;
}
