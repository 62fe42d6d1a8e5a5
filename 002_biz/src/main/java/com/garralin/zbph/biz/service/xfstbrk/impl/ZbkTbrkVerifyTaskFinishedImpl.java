/*
 * Completes the verification flow. verifyManage loads the project by the task's pid (xmid) and
 * requires the current process step to be in state "p01". It then acts as a system user holding
 * the step's first related role to pass, refuse or force-pass the detail. The notify methods throw
 * for any transition unless it comes from that system user with the comment "校验通过". Both sides
 * rely on the same user name and comment strings.
 */
package com.garralin.zbph.biz.service.xfstbrk.impl;

import com.garralin.zbph.biz.domain.base.ProcessStep;
import com.garralin.zbph.biz.domain.base.ProcessTaskEvent;
import com.garralin.zbph.biz.domain.base.VerifyTask;
import com.garralin.zbph.biz.dto.xfstbrk.ZbkTbrkDTO;
import com.garralin.zbph.biz.service.base.ProcessInstanceService;
import com.garralin.zbph.biz.service.base.ProcessTaskListener;
import com.garralin.zbph.biz.service.base.VerifyTaskManageService;
import com.garralin.zbph.biz.service.xfstbrk.ZbkTbrkDetailService;
import com.garralin.zbph.biz.service.xfstbrk.ZbkTbrkManagerService;
import com.garralin.zbph.sys.domain.SimpleRole;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ZbkTbrkVerifyTaskFinishedImpl implements VerifyTaskManageService, ProcessTaskListener {

    @Autowired
    private ZbkTbrkManagerService tbrkManagerService;

    @Autowired
    private ZbkTbrkDetailService tbrkDetailService;

    /**
     * When true, every finished verify task is force-passed whatever its rule status.
     */
    @Value("${project.verify.default:false}")
    private boolean defaultPass = false;

    @Autowired
    private ProcessInstanceService processInstanceService;

    @Override
    public void verifyManage(VerifyTask verifyTask) {
        List<String> tbids = new ArrayList<>();
        tbids.add(verifyTask.getPid());
        ZbkTbrkDTO detail = tbrkManagerService.detailByXmid(verifyTask.getPid());

        ProcessStep processStep = processInstanceService.getCurrentStep(detail.getXmxx().getProcessId());

        // Any other state throws before anything is changed.
        if (!processStep.getProcessState().equals("p01")){
            throw new RuntimeException("流程状态不是数据查验中，无法流转！");
        }

        SysUser sysUser = new SysUser();
        sysUser.setAlisname("数据校验-系统");
        sysUser.setUsername("数据校验-系统");
        sysUser.setXzqdm(detail.getXmxx().getXzqdm());
        // This fixed name is what notify checks through getUsername.
        sysUser.setId("数据校验-系统");
        Set<SimpleRole> roles = new HashSet<>();
        SimpleRole simpleRole = new SimpleRole();
        // Only the first related role is used; an empty list throws IndexOutOfBoundsException.
        simpleRole.setRolename((String) processStep.getRelatedRoles().get(0));
        roles.add(simpleRole);
        sysUser.setRoles(roles);
        if (defaultPass){
            tbrkDetailService.forcePass(tbids,sysUser,"校验通过","","",null);
            return;
        }
        // A ruleStatus of 1 passes; null or any other value refuses with "校验不通过".
        if (verifyTask.getRuleStatus() != null && verifyTask.getRuleStatus().equals(1)){
            tbrkDetailService.pass(tbids,sysUser,"校验通过","","",null);
        }else {
            tbrkDetailService.refuse(tbids,sysUser,"校验不通过","","",null);
        }
    }

    @Override
    public void notify(ProcessTaskEvent processTaskEvent) {
        // Only the system user's pass comment returns. Any other user or comment, including the
        // system refusal "校验不通过", reaches the throw.
        if (processTaskEvent.getSysUser().getUsername().equals("数据校验-系统")
                && processTaskEvent.getComemnt().equals("校验通过")){
            return;
        }
        throw new RuntimeException("非法操作，禁止流转...");
    }

    @Override
    public void notify(List<ProcessTaskEvent> processTaskEvent) {
        // Events are checked in order; the first rejected one throws and the rest are not checked.
        processTaskEvent.forEach(f->{
            notify(f);
        });
    }
}
