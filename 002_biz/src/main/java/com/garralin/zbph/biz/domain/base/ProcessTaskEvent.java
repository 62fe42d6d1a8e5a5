/*
 * Carries one workflow transition to task listeners: instance, comment, check result, acting user,
 * tag, check file details, and invokeParams, which TaskListenerDetail fills before notifying.
 */
package com.garralin.zbph.biz.domain.base;

import com.garralin.zbph.biz.constant.base.EnumCheckResult;
import com.garralin.zbph.sys.domain.SysUser;

import lombok.Data;

@Data
public class ProcessTaskEvent {

    private ProcessInstance instance;

    private String comemnt;

    private EnumCheckResult checkResult;

    private SysUser sysUser;

    private String tag;
    //额外参数
    private String invokeParams;

    private String checkFileName;

    private String checkFilePath;


}
