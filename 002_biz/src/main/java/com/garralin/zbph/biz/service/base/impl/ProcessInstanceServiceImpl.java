/*
 * Moves workflow instances between process states defined by the ordered steps of a ProcessModel,
 * persisting them through a repository and saving one check record per instance. All six
 * transition methods (pass, forcePass, both refused overloads, revert, stop, reset) funnel into
 * transfer. transfer requires the instances to share model and state, picks the target state from
 * the current step's configuration, checks the user's roles and runs "before" listeners. It then
 * writes the new state, saves the check records, runs the remaining listeners and re-reads the
 * first instance in case a listener moved it on. Loaded instances have their model attached
 * through ProcessModelService.
 */
package com.garralin.zbph.biz.service.base.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;

import com.garralin.zbph.biz.constant.base.EnumCheckResult;
import com.garralin.zbph.biz.constant.base.EnumInvokeType;
import com.garralin.zbph.biz.dao.base.ProcessInstaceRepository;
import com.garralin.zbph.biz.domain.base.BaseCheckDetail;
import com.garralin.zbph.biz.domain.base.ProcessInstance;
import com.garralin.zbph.biz.domain.base.ProcessModel;
import com.garralin.zbph.biz.domain.base.ProcessStep;
import com.garralin.zbph.biz.domain.base.ProcessTaskEvent;
import com.garralin.zbph.biz.domain.base.RefObject;
import com.garralin.zbph.biz.domain.base.TaskListenerDetail;
import com.garralin.zbph.biz.service.base.BaseCheckService;
import com.garralin.zbph.biz.service.base.ProcessInstanceService;
import com.garralin.zbph.biz.service.base.ProcessModelService;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 流程实例：按流程模型的步骤流转实例状态，并调用当前步骤配置的监听（before 在状态变更前，
 * 其余在变更后）；监听抛出异常时整个流转回滚。
 */
@Service
public class ProcessInstanceServiceImpl implements ProcessInstanceService {

    @Autowired
    private ProcessInstaceRepository processInstaceRepository;

    @Autowired
    private ProcessModelService processModelService;

    @Autowired
    private BaseCheckService baseCheckService;

    @Override
    public List<ProcessInstance> findByIds(List<String> ids) {
        // Null or empty ids return a new mutable list without querying.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        List<ProcessInstance> instances = processInstaceRepository.findByIds(ids);
        // Caches models for this call so instances sharing a model id cost one lookup;
        // computeIfAbsent stores no null, so a missing model is looked up again for each instance.
        Map<String, ProcessModel> models = new HashMap<>();
        for (ProcessInstance instance : instances) {
            instance.setProcessModel(models.computeIfAbsent(instance.getModelId(), processModelService::findById));
        }
        return instances;
    }

    @Override
    public ProcessInstance findById(String id) {
        // A blank id returns null without a query.
        if (StrUtil.isBlank(id)) {
            return null;
        }
        ProcessInstance instance = processInstaceRepository.findById(id).orElse(null);
        if (instance != null) {
            instance.setProcessModel(processModelService.findById(instance.getModelId()));
        }
        return instance;
    }

    @Override
    public ProcessInstance createInstance(String processModelId, SysUser user) {
        ProcessModel model = processModelService.findById(processModelId);
        if (model == null) {
            throw new RuntimeException("流程模型不存在：" + processModelId);
        }
        return createInstance(model, user);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public ProcessInstance createInstance(ProcessModel model, SysUser user) {
        if (model.getSteps() == null || model.getSteps().isEmpty()) {
            throw new RuntimeException("流程模型【" + model.getName() + "】未配置流程步骤");
        }
        // The first step in the model's list gives a new instance its process state and check
        // state.
        ProcessStep first = model.getSteps().get(0);
        ProcessInstance instance = new ProcessInstance();
        instance.setId(UUID.randomUUID().toString());
        instance.setModelId(model.getId());
        instance.setProcessState(first.getProcessState());
        instance.setProcessStateStr(first.getProcessStateStr());
        instance.setCheckstate(first.getCheckState());
        instance.setCheckStateStr(first.getCheckStateStr());
        processInstaceRepository.save(instance);
        instance.setProcessModel(model);
        return instance;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public ProcessStep pass(SysUser user, List<ProcessInstance> instances, String comment, String checkFileName,
                            String checkFilePath, String tag, RefObject<Boolean> finished) {
        return transfer(EnumCheckResult.Pass, user, instances, comment, checkFileName, checkFilePath, tag, null, finished);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public ProcessStep forcePass(SysUser user, List<ProcessInstance> instances, String comment, String checkFileName,
                                 String checkFilePath, String tag, RefObject<Boolean> finished) {
        return transfer(EnumCheckResult.ForcePass, user, instances, comment, checkFileName, checkFilePath, tag, null, finished);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public ProcessStep refused(SysUser user, List<ProcessInstance> instances, String comment, String checkFileName,
                               String checkFilePath, String tag) {
        // A null refusedState makes transfer fall back to the step's first refused state.
        return refused(user, instances, comment, checkFileName, checkFilePath, null, tag);
    }

    /**
     * refusedState 为空时退回到当前步骤的第一个退回状态
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ProcessStep refused(SysUser user, List<ProcessInstance> instances, String comment, String checkFileName,
                               String checkFilePath, String refusedState, String tag) {
        return transfer(EnumCheckResult.Refused, user, instances, comment, checkFileName, checkFilePath, tag, refusedState, null);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public ProcessStep revert(SysUser user, List<ProcessInstance> instances, String comment, String checkFileName,
                              String checkFilePath, String tag) {
        return transfer(EnumCheckResult.Revert, user, instances, comment, checkFileName, checkFilePath, tag, null, null);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public ProcessStep stop(SysUser user, List<ProcessInstance> instances, String comment, String checkFileName,
                            String checkFilePath, String tag, RefObject<Boolean> finished) {
        return transfer(EnumCheckResult.Stop, user, instances, comment, checkFileName, checkFilePath, tag, null, finished);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public ProcessStep reset(SysUser user, List<ProcessInstance> instances, String comment, String checkFileName,
                             String checkFilePath, String tag, RefObject<Boolean> finished) {
        return transfer(EnumCheckResult.Reset, user, instances, comment, checkFileName, checkFilePath, tag, null, finished);
    }

    /**
     * 参数为流程实例 id：实例当前状态所在的步骤，实例不存在时为 null
     */
    @Override
    public ProcessStep getCurrentStep(String processId) {
        ProcessInstance instance = findById(processId);
        if (instance == null) {
            return null;
        }
        return processModelService.getStepByProcessState(instance.getProcessModel(), instance.getProcessState());
    }

    /**
     * 参数为流程实例 id：通过后将进入的步骤；已办结、已终止或实例不存在时为 null
     */
    @Override
    public ProcessStep getNextStep(String processId) {
        ProcessInstance instance = findById(processId);
        if (instance == null) {
            return null;
        }
        // A blank next state means the instance is finished or stopped, so no step is returned.
        String next = processModelService.getNextProcessStateByPass(instance.getProcessModel(), instance.getProcessState());
        if (StrUtil.isBlank(next)) {
            return null;
        }
        return processModelService.getStepByProcessState(instance.getProcessModel(), next);
    }

    private ProcessStep transfer(EnumCheckResult result, SysUser user, List<ProcessInstance> instances, String comment,
                                 String checkFileName, String checkFilePath, String tag, String refusedState,
                                 RefObject<Boolean> finished) {
        if (instances == null || instances.isEmpty()) {
            throw new RuntimeException("未查询到流程实例！");
        }
        ProcessInstance first = instances.get(0);
        // Loads any missing model, then requires every instance to match the first one's model id
        // and process state. For example, a batch holding states A and B throws before anything
        // changes.
        for (ProcessInstance instance : instances) {
            if (instance.getProcessModel() == null) {
                instance.setProcessModel(processModelService.findById(instance.getModelId()));
            }
            if (!StrUtil.equals(instance.getModelId(), first.getModelId())
                    || !StrUtil.equals(instance.getProcessState(), first.getProcessState())) {
                throw new RuntimeException("所选项目的流程状态不一致，无法批量处理！");
            }
        }
        ProcessModel model = first.getProcessModel();
        // Null when the model lookup found nothing.
        if (model == null) {
            throw new RuntimeException("流程模型不存在：" + first.getModelId());
        }
        String state = first.getProcessState();
        ProcessStep curStep = processModelService.getStepByProcessState(model, state);
        if (curStep == null) {
            throw new RuntimeException("流程状态【" + first.getProcessStateStr() + "】未配置流程步骤！");
        }

        // An instance is stopped when it sits in its step's stop state and that state is not one
        // of the step's related states; in that case only Reset is allowed.
        boolean stopped = state.equals(curStep.getStopState()) && !curStep.getRelateStates().contains(state);
        if (result != EnumCheckResult.Reset && stopped) {
            throw new RuntimeException("流程已终止，请先重置！");
        }
        String target;
        ProcessStep roleStep = curStep;
        switch (result) {
            case Pass:
            case ForcePass:
                // Pass and ForcePass go to the same target and differ only in the result recorded
                // on events for listeners.
                target = processModelService.getNextProcessStateByPass(model, state);
                if (StrUtil.isBlank(target)) {
                    throw new RuntimeException("流程已办结，无法继续流转！");
                }
                break;
            case Refused:
                List<String> refusedStates = curStep.getRefusedStates();
                if (refusedStates.isEmpty()) {
                    throw new RuntimeException("当前流程步骤不能退回！");
                }
                // With refusedStates [S1, S2], a null refusedState goes to S1, S2 is accepted, and
                // S3 throws.
                if (StrUtil.isNotBlank(refusedState) && !refusedStates.contains(refusedState)) {
                    throw new RuntimeException("当前流程步骤不能退回到状态【" + refusedState + "】！");
                }
                target = StrUtil.isNotBlank(refusedState) ? refusedState : refusedStates.get(0);
                break;
            case Revert:
                target = curStep.getRevertState();
                if (StrUtil.isBlank(target)) {
                    throw new RuntimeException("当前流程步骤不能撤回！");
                }
                // 撤回由上一环节的处理人发起
                roleStep = processModelService.getStepByProcessState(model, target);
                break;
            case Stop:
                target = curStep.getStopState();
                // The stop target must differ from the current state, so an instance cannot be
                // stopped twice.
                if (StrUtil.isBlank(target) || target.equals(state)) {
                    throw new RuntimeException("当前流程步骤不能终止！");
                }
                break;
            case Reset:
                // Reset needs either a stopped instance or a configured reset state. Without a
                // reset state it returns to the first step's process state, e.g. a stopped
                // instance whose step has none restarts at step one.
                if (!stopped && StrUtil.isBlank(curStep.getResetState())) {
                    throw new RuntimeException("当前流程步骤不能重置！");
                }
                target = StrUtil.isNotBlank(curStep.getResetState()) ? curStep.getResetState()
                        : model.getSteps().get(0).getProcessState();
                break;
            default:
                throw new RuntimeException("不支持的流程操作：" + result);
        }
        if (roleStep != null && roleStep.getRelatedRoles().isEmpty()) {
            // 无角色的步骤（已完成）由通过进入它的环节的角色处理
            String roleState = roleStep.getProcessState();
            // The first step in model order whose pass target is the role step's state supplies
            // the roles; if none exists the role step itself is kept.
            roleStep = model.getSteps().stream()
                    .filter(s -> roleState.equals(processModelService.getNextProcessStateByPass(model, s.getProcessState())))
                    .findFirst().orElse(roleStep);
        }
        // Checked before any listener runs or state changes, so a refused user leaves everything
        // untouched.
        checkRole(user, roleStep);
        ProcessStep newStep = processModelService.getStepByProcessState(model, target);
        if (newStep == null) {
            throw new RuntimeException("流程状态【" + target + "】未配置流程步骤！");
        }
        // Display text comes from the model's full state map and is null when the target is not in
        // it.
        String targetStr = processModelService.getTotalProcessStateMap(model).get(target);

        // One event per instance; the same events go to both listener phases.
        List<ProcessTaskEvent> events = instances.stream().map(instance -> {
            ProcessTaskEvent event = new ProcessTaskEvent();
            event.setInstance(instance);
            event.setComemnt(comment);
            event.setCheckResult(result);
            event.setSysUser(user);
            event.setTag(tag);
            event.setCheckFileName(checkFileName);
            event.setCheckFilePath(checkFilePath);
            return event;
        }).collect(Collectors.toList());

        // Listeners come from the step being left, in both phases. A before-listener that throws
        // aborts the transfer with no state written.
        invokeListeners(curStep, events, true);

        // The in-memory instances are updated too, so after-listeners see the new state. The
        // repository then gets one bulk update over all ids.
        for (ProcessInstance instance : instances) {
            instance.setProcessState(target);
            instance.setProcessStateStr(targetStr);
            instance.setCheckstate(newStep.getCheckState());
            instance.setCheckStateStr(newStep.getCheckStateStr());
        }
        processInstaceRepository.update(target, targetStr, newStep.getCheckState(), newStep.getCheckStateStr(),
                instances.stream().map(ProcessInstance::getId).collect(Collectors.toList()));
        for (ProcessInstance instance : instances) { // 审核记录 (the certificates take the latest one's date and 审核人)
            BaseCheckDetail detail = new BaseCheckDetail();
            detail.setProcessId(instance.getId());
            detail.setCheckState(newStep.getCheckState());
            detail.setCheckStateStr(newStep.getCheckStateStr());
            detail.setOpinion(comment);
            detail.setCheckUserId(user == null ? null : user.getId());
            // The recorded user name prefers the alias name and uses the username when the alias
            // is blank.
            detail.setCheckUserName(user == null ? null : StrUtil.blankToDefault(user.getAlisname(), user.getUsername()));
            baseCheckService.saveOrUpdate(detail);
        }

        // An exception here rolls back the state change and the check records, since the
        // transaction rolls back on any exception.
        invokeListeners(curStep, events, false);

        // 监听可能已将实例继续流转（如成果复用的强制通过）：返回实例此时所在的步骤
        String now = processInstaceRepository.findById(first.getId()).map(ProcessInstance::getProcessState).orElse(target);
        // Only the first instance is re-read, and the returned step follows it; a missing row
        // keeps the planned target.
        if (!now.equals(target)) {
            target = now;
            targetStr = processModelService.getTotalProcessStateMap(model).get(target);
            newStep = processModelService.getStepByProcessState(model, target);
        }
        if (finished != null) {
            List<ProcessStep> steps = model.getSteps();
            // finished is true for Stop, false for Reset, and otherwise true only when the target
            // is among the last step's related states, e.g. passing into the final step's state.
            boolean last = steps.get(steps.size() - 1).getRelateStates().contains(target);
            finished.set(result == EnumCheckResult.Stop || (result != EnumCheckResult.Reset && last));
        }
        ProcessStep step = new ProcessStep();
        // A copy is returned so callers cannot alter the model's step. The step found may list the
        // target only among its related states, so processState and its text are overwritten with
        // the actual target.
        BeanUtil.copyProperties(newStep, step);
        step.setProcessState(target);
        step.setProcessStateStr(targetStr);
        return step;
    }

    /**
     * A null user or step skips the check. A step with no roles, or with "*", admits anyone;
     * otherwise the user needs a role whose rolename is listed.
     */
    private void checkRole(SysUser user, ProcessStep step) {
        if (user == null || step == null) {
            return;
        }
        List<String> roles = step.getRelatedRoles();
        if (roles == null || roles.isEmpty() || roles.contains("*")) {
            return;
        }
        boolean permitted = user.getRoles() != null
                && user.getRoles().stream().anyMatch(r -> roles.contains(r.getRolename()));
        if (!permitted) {
            throw new RuntimeException("当前用户无权处理【" + step.getProcessStateStr() + "】环节！");
        }
    }

    /**
     * A listener runs in the before phase only when its invoke type equals the before value; every
     * other type, including null, runs in the after phase.
     */
    private void invokeListeners(ProcessStep step, List<ProcessTaskEvent> events, boolean before) {
        if (step.getTaskListeners() == null) {
            return;
        }
        for (TaskListenerDetail listener : step.getTaskListeners()) {
            boolean isBefore = EnumInvokeType.before.toValue().equals(listener.getInvokeType());
            if (isBefore == before) {
                listener.invoke(events);
            }
        }
    }
}
