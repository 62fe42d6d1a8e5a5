/*
 * Declares the lifecycle of process instances: lookup by id or id list, creation from a
 * ProcessModel or its id for a SysUser, and batch transitions. Each transition (refused, revert,
 * pass, forcePass, stop, reset) takes the user, a list of instances and the same four strings
 * btjyjl, jztime, process and oper, and returns a ProcessStep. getCurrentStep and getNextStep read
 * steps by model id.
 */
package com.garralin.zbph.biz.service.base;

import com.garralin.zbph.biz.domain.base.ProcessInstance;
import com.garralin.zbph.biz.domain.base.ProcessModel;
import com.garralin.zbph.biz.domain.base.ProcessStep;
import com.garralin.zbph.biz.domain.base.RefObject;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.List;

public interface ProcessInstanceService {

    List<ProcessInstance> findByIds(List<String> bcktzbIds);

    ProcessInstance findById(String processInstanceId);

    ProcessInstance createInstance(String processModelId, SysUser user);

    ProcessInstance createInstance(ProcessModel model, SysUser user);

    ProcessStep refused(SysUser user, List<ProcessInstance> instances, String btjyjl,
                        String jztime, String process, String oper);

    /**
     * Same as the other refused overload plus a trailing code string.
     */
    ProcessStep refused(SysUser user, List<ProcessInstance> instances, String btjyjl,
                        String jztime, String process, String oper, String code);

    ProcessStep revert(SysUser user, List<ProcessInstance> instances, String btjyjl,
                       String jztime, String process, String oper);


    /**
     * change is a RefObject<Boolean> rather than a plain Boolean; pass, forcePass, stop and reset
     * take it, while refused and revert do not.
     */
    ProcessStep pass(SysUser user, List<ProcessInstance> instances, String btjyjl,
                     String jztime, String process, String oper,
                     RefObject<Boolean> change);

    ProcessStep forcePass(SysUser user, List<ProcessInstance> instances, String btjyjl,
                          String jztime, String process, String oper,
                          RefObject<Boolean> change);

    ProcessStep stop(SysUser user, List<ProcessInstance> instances, String btjyjl,
                     String jztime, String process, String oper,
                     RefObject<Boolean> change);

    ProcessStep reset(SysUser user, List<ProcessInstance> instances, String btjyjl,
                      String jztime, String process, String oper,
                      RefObject<Boolean> change);

    /**
     * 获取当前流程步骤信息
     * @param processModelId
     */
    ProcessStep getCurrentStep(String processModelId);

    /**
     * 获取下一步骤信息
     * @param processModelId
     */
    ProcessStep getNextStep(String processModelId);
}
