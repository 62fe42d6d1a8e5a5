/*
 * Stores process models whose ordered steps are written as JSON into the detail field on save,
 * then parsed back and labelled from dictionary services by wrapProcessModel on every read. Group
 * queries keep only enabled models. From them, the per-user state lists are built by matching the
 * user's role names against each step's related roles, and the code-to-label map from
 * getTotalProcessStateMap supplies the labels. The navigation methods scan steps in list order to
 * find the step that holds a state and the state that follows on pass or revert. Every method that
 * reads getSteps expects a wrapped model, and models obtained through findByGroup, findById,
 * findByName, findByIds, findAll and update are wrapped.
 */
package com.garralin.zbph.biz.service.base.impl;

import cn.hutool.core.util.StrUtil;

import com.garralin.zbph.biz.constant.base.EnumProcessStateType;
import com.garralin.zbph.biz.dao.base.ProcessModelRepository;
import com.garralin.zbph.biz.domain.base.CheckStateDict;
import com.garralin.zbph.biz.domain.base.ProcessModel;
import com.garralin.zbph.biz.domain.base.ProcessOper;
import com.garralin.zbph.biz.domain.base.ProcessStateDict;
import com.garralin.zbph.biz.domain.base.ProcessStep;
import com.garralin.zbph.biz.domain.base.TaskListenerDetail;
import com.garralin.zbph.biz.domain.base.TaskListenerDetailDict;
import com.garralin.zbph.biz.service.base.CheckStateDictService;
import com.garralin.zbph.biz.service.base.ProcessModelService;
import com.garralin.zbph.biz.service.base.ProcessStateDictService;
import com.garralin.zbph.biz.service.base.TaskListenerDictService;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.support.JsonUtils;
import com.google.api.client.util.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProcessModelServiceImpl implements ProcessModelService {
    @Autowired
    private ProcessModelRepository processModelRepository;
    /**
     * The three dictionary services are used only inside wrapProcessModel. They are called once
     * for each blank label of each step on every read.
     */
    @Autowired
    private ProcessStateDictService processStateDictService;
    @Autowired
    private CheckStateDictService checkStateDictService;
    @Autowired
    private TaskListenerDictService taskListenerDictService;


    @Override
    public void saveOrUpdate(ProcessModel processModel) {
        // A null or empty id gets a random UUID, so the same method both inserts and updates.
        if (processModel.getId() == null || processModel.getId().isEmpty()) {
            processModel.setId(UUID.randomUUID().toString());
        }
        // When steps are null the existing detail JSON is left untouched rather than cleared, so a
        // caller that sends no steps keeps the stored definition.
        if (processModel.getSteps() != null) {
            String detail = JsonUtils.objectToJson(processModel.getSteps());
            processModel.setDetail(detail);
        }

        processModelRepository.save(processModel);

    }

    @Override
    public List<ProcessModel> findByIds(List<String> ids) {
        List<ProcessModel> models = processModelRepository.findByIds(ids);
        // Each model is wrapped in place, so the returned entities carry parsed, labelled steps.
        models.forEach(f -> {
            wrapProcessModel(f);
        });
        return models;
    }

    @Override
    public List<ProcessModel> findByGroup(String groupName) {
        List<ProcessModel> models = processModelRepository.findByGroup(groupName);
        // Only models whose enable equals the Integer 1 are kept, so every group-based query below
        // works on enabled models only.
        models = models.stream().filter(f -> f.getEnable().equals(1)).collect(Collectors.toList());
        models.forEach(f -> {
            wrapProcessModel(f);
        });
        return models;
    }

    private void wrapProcessModel(ProcessModel model) {
        List<ProcessStep> steps = JsonUtils.jsonToList(model.getDetail(), ProcessStep.class);
        for (ProcessStep step : steps) {
            // A label is looked up only when its code is present and the label is still blank, so
            // labels saved inside the JSON take precedence over the current dictionary. An unknown
            // code yields an empty label rather than null.
            if (StrUtil.isNotBlank(step.getProcessState()) && StrUtil.isBlank(step.getProcessStateStr())) {
                ProcessStateDict processStateDict = processStateDictService.findByState(step.getProcessState());
                step.setProcessStateStr(processStateDict == null ? "" : processStateDict.getProcessStateStr());
            }
            if (StrUtil.isNotBlank(step.getCheckState()) && StrUtil.isBlank(step.getCheckStateStr())) {
                CheckStateDict checkStateDict = checkStateDictService.findByState(step.getCheckState());
                step.setCheckStateStr(checkStateDict == null ? "" : checkStateDict.getCheckStateStr());
            }
            if (StrUtil.isNotBlank(step.getRefusedState()) && StrUtil.isBlank(step.getRefusedStateStr())) {
                // Each refused code is labelled separately and the labels are comma-joined in the
                // same order. An unknown code leaves an empty slot; for example, codes whose
                // labels are "A" and missing give "A,".
                List<String> refusedStates = step.getRefusedStates();
                List<String> refusedStateStrs = new ArrayList<>();
                for (String refusedState : refusedStates) {
                    ProcessStateDict processStateDict = processStateDictService.findByState(refusedState);
                    refusedStateStrs.add(processStateDict == null ? "" : processStateDict.getProcessStateStr());
                }
                step.setRefusedStateStr(String.join(",", refusedStateStrs));
            }
            if (StrUtil.isNotBlank(step.getStopState()) && StrUtil.isBlank(step.getStopStateStr())) {
                ProcessStateDict processStateDict = processStateDictService.findByState(step.getStopState());
                step.setStopStateStr(processStateDict == null ? "" : processStateDict.getProcessStateStr());
            }
            if (StrUtil.isNotBlank(step.getRevertState()) && StrUtil.isBlank(step.getRevertStateStr())) {
                ProcessStateDict processStateDict = processStateDictService.findByState(step.getRevertState());
                step.setRevertStateStr(processStateDict == null ? "" : processStateDict.getProcessStateStr());
            }
            if (step.getTaskListeners() != null) {
                for (TaskListenerDetail taskListenerDetail : step.getTaskListeners()) {
                    // The listener's className is used as a lookup name. When a dictionary entry
                    // exists it is replaced by that entry's className; otherwise the original
                    // value stays.
                    TaskListenerDetailDict listenerDict = taskListenerDictService.findByName(taskListenerDetail.getClassName());
                    taskListenerDetail.setClassName(listenerDict == null ? taskListenerDetail.getClassName() : listenerDict.getClassName());
                }
            }
        }
        // The parsed and labelled list becomes the model's steps, and every step walk in this
        // class reads it.
        model.setSteps(steps);
    }

    @Override
    public ProcessModel findByName(String name) {
        ProcessModel model = processModelRepository.findByName(name);
        // A missing name returns null without wrapping.
        if (model != null) {
            wrapProcessModel(model);
        }
        return model;
    }

    @Override
    public ProcessModel findById(String id) {
        // An absent id becomes null, and only a found entity is wrapped.
        ProcessModel processModel = processModelRepository.findById(id).orElse(null);
        if (processModel != null) {
            wrapProcessModel(processModel);
        }
        return processModel;
    }

    @Override
    public Map<EnumProcessStateType, Map<String, String>> getProcessStateMap(
            SysUser sysUser, String group) {
        List<ProcessModel> models = findByGroup(group);
        Map<String, String> totalMap = getTotalProcessStateMap(models);
        // The result always contains Whole mapped to the label map of every state in the group,
        // even when the user gets nothing else.
        Map<EnumProcessStateType, Map<String, String>> result = new HashMap<>();
        // 先把总流程放入
        result.put(EnumProcessStateType.Whole, totalMap);
        // A null user or a user with an empty role list receives only the Whole entry.
        if (sysUser == null || sysUser.getRoles().size() == 0) {
            return result;
        }
        // 先判断这些模型是否包含当前角色，不包含直接返回
        if (sysUser != null && sysUser.getRoles() != null) {

            // 检查模型是否包含当前角色或通配符 *
            boolean hasWildcard = models.stream()
                    .flatMap(m -> m.getSteps().stream())
                    .anyMatch(step -> step.getRelatedRoles() != null && step.getRelatedRoles().contains("*"));

            // A "*" in any step of any model in the group skips the role check entirely. Otherwise
            // the user needs at least one role name that appears in some step's related roles, or
            // only Whole is returned.
            if (!hasWildcard) {
                Set<String> modelRoles = models.stream()
                        .flatMap(m -> m.getSteps().stream())
                        .filter(step -> step.getRelatedRoles() != null)
                        .flatMap(step -> step.getRelatedRoles().stream())
                        .collect(Collectors.toSet());

                Set<String> userRoles = sysUser.getRoles().stream()
                        .map(r -> r.getRolename())
                        .collect(Collectors.toSet());

                // 判断用户是否有任意一个匹配的角色
                boolean hasPermission = userRoles.stream().anyMatch(modelRoles::contains);

                if (!hasPermission) {
                    return result;
                }
            }
        }
        List<String> states = new ArrayList<>();
        // 获取所有的状态
        List<EnumProcessStateType> all = EnumProcessStateType.getAll();
        // Each type returned by getAll gets its own list of state codes, which is then turned into
        // a code-to-label map. Duplicate codes collapse into one key, and a code missing from
        // totalMap maps to null.
        for (EnumProcessStateType processType : all) {
            states = new ArrayList<>();
            switch (processType) {
                case Completed:
                    states = getCompletedProcessStates(sysUser, models);
                    break;
                case Undo:
                    states = getUndoProcessStates(sysUser, models);
                    break;
                case Done:
                    states = getDoneProcessStates(sysUser, models);
                    break;
                case undoLast:
                    states = getUndoLastProcessStates(sysUser, models);
                    break;
                case Refused:
                    states = getRefusedProcessStates(sysUser, models);
                    break;
                case Audit:
                    states = getAuditProcessStates(sysUser, models);
                    break;
                case All:
                    // All is the concatenation of Done and Undo.
                    states.addAll(getDoneProcessStates(sysUser, models));
                    states.addAll(getUndoProcessStates(sysUser, models));
                    break;
                case Whole:
                    // Whole reuses every key of the total map, so if getAll yields Whole, the
                    // earlier entry is rebuilt with the same keys and labels.
                    states.addAll(totalMap.keySet());
                    break;
                case Current:
                    states = getCurrentProcessStates(sysUser, models);
                    break;
                case Revert:
                    states = getRevertState(sysUser, models);
                    break;
                case Stoped:
                    states = getStopedProcessStates(sysUser, models);
                    break;
                case Unstop:
                    states = getUnStopProcessStates(sysUser, models);
                    break;
                default:
                    // Any type without its own case is treated as Completed.
                    states = getCompletedProcessStates(sysUser, models);
                    break;
            }
            Map<String, String> temp = new HashMap<>();
            states.forEach(f -> {
                temp.put(f, totalMap.get(f));
            });
            result.put(processType, temp);
        }
        return result;
    }

    @Override
    public Map<String, String> getBeforeProcessStates(String group, String processStates) {
        List<ProcessModel> models = findByGroup(group);
        Map<String, String> totalMap = getTotalProcessStateMap(models);
        List<String> temp = new ArrayList<>();
        // Steps whose processState equals the argument contribute the relate states of the step
        // just before them, across every enabled model of the group. For example, steps [X relate
        // {a,b}, Y processState c] with argument "c" give {a, b} with their labels. A matching
        // first step has no predecessor and adds nothing.
        for (ProcessModel model : models) {
            for (int i = 0; i < model.getSteps().size(); i++) {
                ProcessStep step = model.getSteps().get(i);
                ProcessStep beforeStep = null;
                if (i > 0) {
                    beforeStep = model.getSteps().get(i - 1);
                }
                if (step.getProcessState().equals(processStates) && beforeStep != null) {
                    temp.addAll(beforeStep.getRelateStates());
                }
            }
        }
        Map<String, String> result = new HashMap<>();
        temp.forEach(f -> {
            result.put(f, totalMap.get(f));
        });
        return result;
    }

    @Override
    public ProcessModel findProcessModel(SysUser sysUser, String group) {
        List<ProcessModel> models = findByGroup(group);
        // Role names are compared as plain strings against the comma-split roleNames of each
        // model.
        List<String> userRoleNames = sysUser.getRoles().stream().map(f -> f.getRolename()).collect(Collectors.toList());
        List<ProcessModel> relateModels = new ArrayList<>();
        for (ProcessModel model : models) {
            // 如果流程模型不可用，跳过当前循环
            if (model.getEnable().equals(0)) {
                continue;
            }
            // 如果流程模型中包含当前角色，添加到备选流程
            List<String> modelRoles = Arrays.asList(model.getRoleNames().split(","));
            // A "*" entry makes the model match every user.
            if (modelRoles.contains("*")) {
                relateModels.add(model);
                continue;
            }
            if (userRoleNames.stream().filter(f -> modelRoles.contains(f)).count() > 0) {
                relateModels.add(model);
            }
        }
        // Exactly one enabled model in the group must match the user's roles; two or more raise an
        // exception.
        if (relateModels.size() > 1) {
            throw new RuntimeException("只能关联一个填报流程");
        }
        if (relateModels.size() == 0) {
            // With no match, the message lists the user's role names joined by "、" together with
            // the group name.
            throw new RuntimeException("角色【" + String.join("、", userRoleNames) + "】" + "未查询分组为【" + group + "】的模型！");
        }
        return relateModels.get(0);
    }

    @Override
    public Map<String, ProcessOper> getProcessOperMap(SysUser sysUser, String group) {
        List<ProcessModel> models = findByGroup(group);
        List<String> userRoleNames = sysUser.getRoles().stream().map(f -> f.getRolename()).collect(Collectors.toList());
        Map<String, ProcessOper> operMap = new HashMap<>();
        for (ProcessModel model : models) {
            for (ProcessStep step : model.getSteps()) {
                // Operations are gathered from every step of every model. An operation applies
                // when its roles contain "*" or share a name with the user's roles.
                for (ProcessOper processOper : step.getRelateOpers()) {
                    // 如果操作相关的角色包含通配符或当前角色，则将操作添加到操作映射中
                    if ((processOper.getRelatedRoles().contains("*") || processOper.getRelatedRoles().stream().filter(f -> userRoleNames.contains(f)).count() > 0)) {
                        // 如果操作相关状态为空，则设置为步骤的相关状态
                        if (processOper.getRelatedStates() == null || processOper.getRelatedStates().size() == 0) {
                            // An operation with no related states inherits the step's relate
                            // states. This changes the ProcessOper inside the freshly parsed steps
                            // of this call.
                            processOper.setRelatedStates(step.getRelateStates());
                        }
                        // Every related state points at the operation, so when several operations
                        // cover the same state, the last one met in model and step order wins.
                        processOper.getRelatedStates().forEach(f -> operMap.put(f, processOper));
                    }
                }
            }
        }
        return operMap;
    }

    @Override
    public String getNextProcessStateByPass(String id, String curState) {
        ProcessModel processModel = findById(id);
        // The loop stops before the last step, so a state held only by the last step has no
        // successor and yields "". The first step whose relate states contain curState returns the
        // next step's processState; for example, with steps [A relate {a1,a2}, B processState b],
        // curState "a2" gives "b".
        for (int i = 0; i < (processModel.getSteps().size() - 1); i++) {
            ProcessStep processStep = processModel.getSteps().get(i);
            if (processStep.getRelateStates().contains(curState)) {
                return processModel.getSteps().get(i + 1).getProcessState();
            }
        }
        return "";
    }

    @Override
    public String getNextProcessStateByRevert(String id, String curState) {
        ProcessModel processModel = findById(id);
        for (int i = 0; i < (processModel.getSteps().size() - 1); i++) {
            ProcessStep processStep = processModel.getSteps().get(i);
            if (processStep.getRelateStates().contains(curState)) {
                // The matching step must have at least one refused state, because only the first
                // one is used. An unmatched state, or one held only by the last step, returns
                // null.
                return processStep.getRefusedStates().get(0);
            }
        }
        return null;
    }

    @Override
    public ProcessStep getStepByProcessState(String id, String state) {
        ProcessModel processModel = findById(id);
        // Unlike the pass and revert lookups, this loop includes the last step and returns the
        // first step whose relate states contain the state, or null.
        for (int i = 0; i < (processModel.getSteps().size()); i++) {
            ProcessStep processStep = processModel.getSteps().get(i);
            if (processStep.getRelateStates().contains(state)) {
                return processStep;
            }
        }
        return null;
    }

    @Override
    public String getNextProcessStateByPass(ProcessModel processModel, String curState) {
        for (int i = 0; i < (processModel.getSteps().size() - 1); i++) {
            ProcessStep processStep = processModel.getSteps().get(i);
            if (processStep.getRelateStates().contains(curState)) {
                // A nextState entry keyed by curState overrides the plain step order. For example,
                // nextState {a1: z} sends a1 to z instead of the next step's processState.
                if (processStep.getNextState().containsKey(curState)) {
                    return processStep.getNextState().get(curState);
                } else {
                    return processModel.getSteps().get(i + 1).getProcessState();
                }
            }
        }
        return "";
    }

    @Override
    public String getNextProcessStateByRevert(ProcessModel processModel, String curState) {
        // Same search as the id-based revert but on a model the caller already holds, which saves
        // a repository read.
        for (int i = 0; i < (processModel.getSteps().size() - 1); i++) {
            ProcessStep processStep = processModel.getSteps().get(i);
            if (processStep.getRelateStates().contains(curState)) {
                return processStep.getRefusedStates().get(0);
            }
        }
        return null;
    }

    @Override
    public ProcessStep getStepByProcessState(ProcessModel processModel, String state) {
        for (int i = 0; i < (processModel.getSteps().size()); i++) {
            ProcessStep processStep = processModel.getSteps().get(i);
            // A step also matches through its stopState. getDoneProcessStates relies on this
            // lookup, so every refused state it checks must be a relate or stop state of some
            // step.
            if (processStep.getRelateStates().contains(state) || state.equals(processStep.getStopState())) {
                return processStep;
            }
        }
        return null;
    }

    /**
     * 已办结的状态：最后一步对应的状态。
     */
    private List<String> getCompletedProcessStates(SysUser sysUser, List<ProcessModel> models) {
        List<String> result = new ArrayList<>();
        for (ProcessModel model : models) {
            // 遍历模型的步骤
            for (ProcessStep step : model.getSteps()) {
                // 如果步骤相关的角色包含当前角色，则将模型的最后一步对应的状态添加到结果集中
                if (step.getRelatedRoles() != null && step.getRelatedRoles().stream().filter(f -> sysUser.getRoles().stream().filter(g -> g.getRolename().equals(f)).count() > 0).count() > 0) {
                    result.addAll(model.getSteps().get(model.getSteps().size() - 1).getRelateStates());
                }
            }
        }
        return result;
    }

    /**
     * 已处理的状态：相关步骤的退回状态（不是退回同级）及其后续步骤的状态。包括已终止的。
     */
    private List<String> getDoneProcessStates(SysUser sysUser, List<ProcessModel> models) {
        List<String> result = new ArrayList<>();
        for (ProcessModel model : models) {
            // done becomes true at the first step the user matches and is never reset within a
            // model. Every later non-matching step then contributes its relate states and stop
            // state. For example, with steps S1 (matched), S2, S3: S1 gives its cross-level
            // refused states and stop state, while S2 and S3 give their relate and stop states.
            boolean done = false;
            // 遍历模型的步骤
            for (ProcessStep step : model.getSteps()) {
                // 如果步骤相关的角色包含当前角色，则将退回状态及终止状态添加到结果集中，并标记后续步骤为已处理
                if (step.getRelatedRoles() != null && step.getRelatedRoles().stream().filter(f -> sysUser.getRoles().stream().filter(g -> g.getRolename().equals(f)).count() > 0).count() > 0) {
                    done = true;
                    //refusedStates可能不是同一级，只要找到与当前不同的
                    for (String refusedState : step.getRefusedStates()) {
                        //根据refusedState找到对应的refusedStep
                        ProcessStep refusedStep = getStepByProcessState(model, refusedState);
                        // The refused state's step is found through getStepByProcessState(model,
                        // …), so a refused code that belongs to no step gives a null step here.
                        if (!refusedStep.getCheckState().equals(step.getCheckState())) {
                            // Each refused state that lands on a different check level is added
                            // on its own. Same-level refused states are not added.
                            result.add(refusedState);
                        }
                    }
                    if (StrUtil.isNotBlank(step.getStopState())) {
                        result.add(step.getStopState());
                    }
                } else {
                    if (done) {
                        result.addAll(step.getRelateStates());
                        if (StrUtil.isNotBlank(step.getStopState())) {
                            result.add(step.getStopState());
                        }
                    }
                }
            }
        }
        return result;
    }

    private List<String> getStopedProcessStates(SysUser sysUser, List<ProcessModel> models) {
        List<String> result = new ArrayList<>();
        for (ProcessModel model : models) {
            boolean done = false;
            // 遍历模型的步骤
            for (ProcessStep step : model.getSteps()) {
                // 从步骤相关的角色包含当前角色的步骤开始，收集终止状态
                if (step.getRelatedRoles() != null && step.getRelatedRoles().stream().filter(f -> sysUser.getRoles().stream().filter(g -> g.getRolename().equals(f)).count() > 0).count() > 0) {
                    done = true;
                }
                if (done) {
                    if (StrUtil.isNotBlank(step.getStopState())) {
                        result.add(step.getStopState());
                    }
                }
            }
        }
        return result;
    }

    private List<String> getUnStopProcessStates(SysUser sysUser, List<ProcessModel> models) {
        List<String> result = new ArrayList<>();
        for (ProcessModel model : models) {
            for (ProcessStep step : model.getSteps()) {
                // Only the first matching step that has a stop state is used in each model,
                // because of the break. Matching steps without a stop state add nothing.
                if (step.getRelatedRoles() != null && step.getRelatedRoles().stream().filter(f -> sysUser.getRoles().stream().filter(g -> g.getRolename().equals(f)).count() > 0).count() > 0) {
                    if (StrUtil.isNotBlank(step.getStopState())) {
                        result.addAll(step.getRelateStates());
                        // remove drops only the first equal element of the accumulated list, which
                        // may have been added by an earlier model.
                        result.remove(step.getStopState());
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 未处理的状态：包括退回同级的步骤对应的状态
     */
    private List<String> getUndoProcessStates(SysUser sysUser, List<ProcessModel> models) {
        List<String> result = new ArrayList<>();
        for (ProcessModel model : models) {
            for (ProcessStep step : model.getSteps()) {
                // Every matching step adds all its relate states. Then one occurrence of its stop
                // state is removed, so the stop state does not count as pending.
                if (step.getRelatedRoles() != null && step.getRelatedRoles().stream().filter(f -> sysUser.getRoles().stream().filter(g -> g.getRolename().equals(f)).count() > 0).count() > 0) {
                    result.addAll(step.getRelateStates());
                    if (StrUtil.isNotBlank(step.getStopState())) {
                        result.remove(step.getStopState());
                    }
                }
            }
        }
        return result;
    }

    private List<ProcessModel> getRelatedModels(SysUser sysUser, List<ProcessModel> models) {
        List<ProcessModel> result = new ArrayList<>();
        for (ProcessModel model : models) {
            for (ProcessStep step : model.getSteps()) {
                // A model is added once for each matching step, so it can appear several times.
                // getRevertState then visits it repeatedly and produces duplicate states, which
                // the result map absorbs.
                if (step.getRelatedRoles() != null && step.getRelatedRoles().stream().filter(f -> sysUser.getRoles().stream().filter(g -> g.getRolename().equals(f)).count() > 0).count() > 0) {
                    result.add(model);
                }
            }
        }
        return result;
    }

    /**
     * 获取职权范围内本级最后一步骤未处理的状态
     */
    private List<String> getUndoLastProcessStates(SysUser sysUser, List<ProcessModel> models) {
        List<String> result = new ArrayList<>();
        // 遍历模型
        for (ProcessModel model : models) {
            // 遍历模型的步骤
            for (int i = 0; i < model.getSteps().size(); i++) {
                ProcessStep step = model.getSteps().get(i);
                ProcessStep nextStep = null;
                // nextStep stays null only for the last step of the model.
                if (i < (model.getSteps().size() - 1)) {
                    nextStep = model.getSteps().get(i + 1);
                }
                // 如果步骤相关的角色包含当前角色
                if (step.getRelatedRoles() != null && step.getRelatedRoles().stream().filter(f -> sysUser.getRoles().stream().filter(g -> g.getRolename().equals(f)).count() > 0).count() > 0) {
                    // 如果没有下一步，则将步骤相关状态添加到结果集中
                    if (nextStep == null) {
                        result.addAll(step.getRelateStates());
                    } else {
                        // 如果下一步的检查状态不同于当前步骤的检查状态，则将步骤相关状态添加到结果集中
                        if (!nextStep.getCheckState().equals(step.getCheckState())) {
                            result.addAll(step.getRelateStates());
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 待审核的状态
     */
    private List<String> getRefusedProcessStates(SysUser sysUser, List<ProcessModel> models) {
        // The undo list is modified in place and returned. For each matching step, one occurrence
        // of its processState is removed, together with every occurrence of its refused states.
        List<String> undoStates = getUndoProcessStates(sysUser, models);
        for (ProcessModel model : models) {
            for (ProcessStep step : model.getSteps()) {
                if (step.getRelatedRoles() != null && step.getRelatedRoles().stream().filter(f -> sysUser.getRoles().stream().filter(g -> g.getRolename().equals(f)).count() > 0).count() > 0) {
                    // remove(Object) drops one occurrence, while removeAll on the next line drops
                    // all of them, so a processState added twice still remains once.
                    undoStates.remove(step.getProcessState());
                    undoStates.removeAll(step.getRefusedStates());
                }
            }
        }
        return undoStates;
    }

    private List<String> getAuditProcessStates(SysUser sysUser, List<ProcessModel> models) {
        List<String> doneStates = getDoneProcessStates(sysUser, models);
        List<String> completeStates = getCompletedProcessStates(sysUser, models);
        List<String> stopStates = getStopedProcessStates(sysUser, models);

        // removeAll strips every occurrence, so the result is the done states that are neither the
        // completion states nor any stop state reachable by the user.
        doneStates.removeAll(completeStates);
        doneStates.removeAll(stopStates);

        return doneStates;
    }

    /**
     * 待提交(标签：新增\退回)的状态
     */
    private List<String> getCurrentProcessStates(SysUser sysUser, List<ProcessModel> models) {
        List<String> undo = getUndoProcessStates(sysUser, models);
        List<String> refused = getRefusedProcessStates(sysUser, models);
        // The remaining states are exactly those that getRefusedProcessStates took out: the
        // matching steps' processState and their refused states. For example, undo [p, r1, x] with
        // p the processState and r1 a refused state gives refused [x], and current becomes [p,
        // r1].
        undo.removeAll(refused);
        return undo;
    }

    /**
     * 可撤回(标签：回退)的状态
     */
    private List<String> getRevertState(SysUser sysUser, List<ProcessModel> models) {
        //先获得未处理的状态
        List<String> currentStates = getUndoProcessStates(sysUser, models);
        List<ProcessModel> relatedModels = getRelatedModels(sysUser, models);
        List<String> result = new ArrayList<>();
        for (ProcessModel model : relatedModels) {
            for (ProcessStep step : model.getSteps()) {
                // A step's processState is revertible when its revertState is among the user's
                // pending states. Only models containing a step the user matches are searched.
                if (step.getRevertState() != null && currentStates.contains(step.getRevertState())) {
                    result.add(step.getProcessState());
                }
            }
        }
        return result;
    }

    /**
     * 获取流程模型的全部状态
     */
    private Map<String, String> getTotalProcessStateMap(List<ProcessModel> models) {
        Map<String, String> result = new HashMap<>();
        for (ProcessModel model : models) {
            // Maps are merged in model order, so a code shared by several models keeps the label
            // from the last model.
            result.putAll(getTotalProcessStateMap(model));
        }
        return result;
    }

    @Override
    public Map<String, String> getTotalProcessStateMap(ProcessModel model) {
        Map<String, String> result = new HashMap<>();
        // 遍历模型的步骤
        for (ProcessStep step : model.getSteps()) {
            // 将步骤对应的状态添加到集合中
            result.put(step.getProcessState(), step.getProcessStateStr());
            // 将被拒绝步骤对应的状态添加到集合中
            result.putAll(step.getRefusedStatesMap());
            // Stop and revert codes are included only when both the code and its label are
            // non-blank. A code with no label is left out of the map, and any state list entry for
            // it maps to null.
            if (StrUtil.isNotBlank(step.getStopState()) && StrUtil.isNotBlank(step.getStopStateStr())) {
                result.put(step.getStopState(), step.getStopStateStr());
            }
            if (StrUtil.isNotBlank(step.getRevertState()) && StrUtil.isNotBlank(step.getRevertStateStr())) {
                result.put(step.getRevertState(), step.getRevertStateStr());
            }
        }
        return result;
    }

    @Override
    public List<ProcessModel> findAll(String name, String group) {
        // All models are loaded regardless of enable. Name and group are matched as substrings,
        // not exactly, and a blank filter is skipped.
        List<ProcessModel> models = Lists.newArrayList(processModelRepository.findAll());
        if (StrUtil.isNotBlank(name)) {
            models = models.stream()
                    .filter(m -> m.getName() != null && m.getName().contains(name))
                    .collect(Collectors.toList());
        }

        if (StrUtil.isNotBlank(group)) {
            models = models.stream()
                    .filter(m -> m.getGroup() != null && m.getGroup().contains(group))
                    .collect(Collectors.toList());
        }
        models.forEach(m -> wrapProcessModel(m));
        return models;
    }

    @Override
    public void deleteById(String id) {
        processModelRepository.deleteById(id);
    }

    @Override
    public ProcessModel update(ProcessModel processModel) {
        // Unlike saveOrUpdate, no id is generated, and the steps are serialized only when present.
        if (processModel.getSteps() != null) {
            String detail = JsonUtils.objectToJson(processModel.getSteps());
            processModel.setDetail(detail);
        }
        ProcessModel saved = processModelRepository.save(processModel);
        // The saved entity is wrapped, so its steps are re-parsed from the detail just written and
        // returned with labels.
        wrapProcessModel(saved);
        return saved;
    }
}
