/*
 * Ties each project record to an approval workflow instance and records every approval action. On
 * save, a project with no process id is given a new instance from the model found for the user and
 * the project's group. The same instance id and state are then copied onto the project row. Every
 * pass, refuse, revert, force-pass, stop and reset call goes through audit. audit advances the
 * instances, writes one log row per instance and updates the project rows. The query, count and
 * export helpers turn a state category into a list of state codes and append region and state
 * conditions to the filter string.
 */
package com.garralin.zbph.biz.service.base.impl;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.garralin.zbph.biz.constant.base.EnumCheckResult;
import com.garralin.zbph.biz.constant.base.EnumIsCheck;
import com.garralin.zbph.biz.constant.base.EnumProcessStateType;
import com.garralin.zbph.biz.domain.base.BaseProcessXmxx;
import com.garralin.zbph.biz.domain.base.ExcelMergeRule;
import com.garralin.zbph.biz.domain.base.ProcessInstance;
import com.garralin.zbph.biz.domain.base.ProcessModel;
import com.garralin.zbph.biz.domain.base.ProcessOper;
import com.garralin.zbph.biz.domain.base.ProcessStep;
import com.garralin.zbph.biz.domain.base.RefObject;
import com.garralin.zbph.biz.dto.base.ZbphYwlcLogDto;
import com.garralin.zbph.biz.service.base.AbstractProcessXmxxService;
import com.garralin.zbph.biz.service.base.ProcessInstanceService;
import com.garralin.zbph.biz.service.base.ProcessModelService;
import com.garralin.zbph.biz.service.base.ZbphYwlcLogService;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.transaction.annotation.Transactional;

public abstract class AbstractProcessXmxxServiceImpl<T extends BaseProcessXmxx>
        extends AbstractXmxxServiceImpl<T> implements AbstractProcessXmxxService<T> {

    /**
     * Creates instances when projects are saved, then loads and advances them in audit and the
     * lookup methods.
     */
    @Autowired
    protected ProcessInstanceService processInstanceService;

    /**
     * Resolves the workflow model for a user and group, and supplies the state-category map and
     * operation map built from that model.
     */
    @Autowired
    protected ProcessModelService processModelService;

    /**
     * Receives one log entry per process instance on every audit call.
     */
    @Autowired
    protected ZbphYwlcLogService zbphYwlcLogService;

    /**
     * 新增或修改项目信息
     *
     * @param xmxx     项目信息
     * @param sysUser  当前用户
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void saveOrUpdate(T xmxx, SysUser sysUser) {
        try {
            // Only projects without a process id get an instance, so updating an existing project
            // never restarts its workflow.
            if(StrUtil.isBlank(xmxx.getProcessId())) {
                //创建审批流程实例
                ProcessModel processModel = processModelService.findProcessModel(sysUser,xmxx.getProcessModelGroup());
                ProcessInstance processInstance = processInstanceService.createInstance(processModel, sysUser);
                // The new instance's id and starting state are copied before the save, so the
                // project row is stored already linked to the workflow.
                xmxx.setProcessId(processInstance.getId());
                xmxx.setProcessStateStr(processInstance.getProcessStateStr());
                xmxx.setProcessState(processInstance.getProcessState());
            }
            // Runs after the instance is created, so the process id and state set above are
            // written in the same save.
            super.saveOrUpdate(xmxx, sysUser);
        } catch (Exception e){
            // Any failure, checked or not, surfaces as an unchecked exception, and the transaction
            // rolls back along with the instance created above.
            throw new RuntimeException(e);
        }
    }

    /**
     * 批量新增更新项目信息
     *
     * @param xmxxs      项目信息列表
     * @param sysUser    当前用户
     * @param checkValid 是否验证数据合法性
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void batchSaveOrUpdate(Iterable<T> xmxxs, SysUser sysUser, boolean checkValid) {
        try {
            // The model is looked up at most once per batch. The group of the first item that
            // needs an instance decides the model for every later item.
            ProcessModel processModel = null;
            for (T t : xmxxs) {
                // This batch checks the process id. Items without a process id get a
                // new instance only when a user is given; with a null user, nothing is created.
                if (StrUtil.isBlank(t.getProcessId()) && sysUser!=null) {
                    //创建审批流程实例
                    if(processModel == null){
                        processModel = processModelService.findProcessModel(sysUser,t.getProcessModelGroup());
                    }
                    ProcessInstance processInstance = processInstanceService.createInstance(processModel, sysUser);
                    t.setProcessId(processInstance.getId());
                    t.setProcessStateStr(processInstance.getProcessStateStr());
                    t.setProcessState(processInstance.getProcessState());
                }
            }
            // Persists the whole batch after the loop, so the process ids assigned above are saved
            // with the items.
            super.batchSaveOrUpdate(xmxxs, sysUser, checkValid);
        } catch (Exception e){
            throw new RuntimeException(e);
        }
    }

    /**
     * 强制通过项目
     *
     * @param id       项目id
     * @param sysUser  当前用户
     * @param comment  审核意见
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void forcePass(List<String> id, SysUser sysUser, String comment, String checkFileName, String checkFilePath, String tag) {
        // The overloads without an isCheck argument pass UnCheck, so audit leaves the check flag
        // unset. They pass an empty refuse state.
        this.audit(EnumCheckResult.ForcePass, id, sysUser, comment, checkFileName, checkFilePath, "",tag, EnumIsCheck.UnCheck);
    }

    /**
     * 通过项目
     *
     * @param ids      项目id
     * @param sysUser  当前用户
     * @param comment  审核意见
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void pass(List<String> ids, @NotNull SysUser sysUser, String comment, String checkFileName, String checkFilePath, String tag) {
        this.audit(EnumCheckResult.Pass, ids, sysUser, comment, checkFileName, checkFilePath, "",tag, EnumIsCheck.UnCheck);
    }

    /**
     * 回退项目
     *
     * @param id       项目id
     * @param sysUser  当前用户
     * @param comment  审核意见
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void revert(List<String> id, @NotNull SysUser sysUser, String comment, String checkFileName, String checkFilePath, String tag) {
        this.audit(EnumCheckResult.Revert, id, sysUser, comment, checkFileName, checkFilePath, "",tag, EnumIsCheck.UnCheck);
    }

    /**
     * 拒绝项目
     *
     * @param ids      项目id
     * @param sysUser  当前用户
     * @param comment  审核意见
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void refuse(List<String> ids, SysUser sysUser, String comment, String checkFileName, String checkFilePath, String tag) {
        this.audit(EnumCheckResult.Refused, ids, sysUser, comment, checkFileName, checkFilePath, "",tag, EnumIsCheck.UnCheck);
    }

    /**
     * Ends the workflow for the given projects through audit, with an empty refuse state and
     * UnCheck.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void stop(List<String> ids, SysUser sysUser, String comment, String checkFileName, String checkFilePath, String tag) {
        this.audit(EnumCheckResult.Stop, ids, sysUser, comment, checkFileName, checkFilePath, "",tag, EnumIsCheck.UnCheck);
    }

    /**
     * 强制通过项目
     *
     * @param id       项目id
     * @param sysUser  当前用户
     * @param comment  审核意见
     * @param isCheck  是否监测
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void forcePass(List<String> id, @NotNull SysUser sysUser, String comment, String checkFileName, String checkFilePath, String tag, EnumIsCheck isCheck) {
        this.audit(EnumCheckResult.ForcePass, id, sysUser, comment, checkFileName, checkFilePath, "",tag, isCheck);
    }

    /**
     * 通过项目
     *
     * @param id       项目id
     * @param sysUser  当前用户
     * @param comment  审核意见
     * @param isCheck  是否监测
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void pass(List<String> id, @NotNull SysUser sysUser, String comment, String checkFileName, String checkFilePath, String tag, EnumIsCheck isCheck) {
        this.audit(EnumCheckResult.Pass, id, sysUser, comment, checkFileName, checkFilePath, "",tag, isCheck);
    }

    /**
     * 回退项目
     *
     * @param id       项目id
     * @param sysUser  当前用户
     * @param comment  审核意见
     * @param isCheck  是否监测
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void revert(List<String> id, @NotNull SysUser sysUser, String comment, String checkFileName, String checkFilePath, String tag, EnumIsCheck isCheck) {
        this.audit(EnumCheckResult.Revert, id, sysUser, comment, checkFileName, checkFilePath, "",tag, isCheck);
    }

    /**
     * 拒绝项目
     *
     * @param id       项目id
     * @param sysUser  当前用户
     * @param comment  审核意见
     * @param isCheck  是否监测
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void refuse(List<String> id, SysUser sysUser, String comment, String checkFileName, String checkFilePath, String tag, EnumIsCheck isCheck) {
        this.audit(EnumCheckResult.Refused, id, sysUser, comment, checkFileName, checkFilePath, "",tag, isCheck);
    }

    /**
     * 拒绝项目
     *
     * @param id            项目id
     * @param sysUser       当前用户
     * @param comment       审核意见
     * @param refuseState   驳回状态
     * @param isCheck       是否监测
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void refuse(List<String> id, SysUser sysUser, String comment, String checkFileName, String checkFilePath, String refuseState, String tag, EnumIsCheck isCheck) {
        // Only this overload forwards a caller-supplied refuse state to audit. Every other entry
        // point passes an empty string.
        this.audit(EnumCheckResult.Refused, id, sysUser, comment, checkFileName, checkFilePath, refuseState,tag, isCheck);
    }

    /**
     * 结束项目
     *
     * @param id       项目id
     * @param sysUser  当前用户
     * @param comment  审核意见
     * @param isCheck  是否监测
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void stop(List<String> id, SysUser sysUser, String comment, String checkFileName, String checkFilePath, String tag, EnumIsCheck isCheck) {
        this.audit(EnumCheckResult.Stop, id, sysUser, comment, checkFileName, checkFilePath, "",tag, isCheck);
    }

    /**
     * 重置项目
     *
     * @param id       项目id
     * @param sysUser  当前用户
     * @param comment  审核意见
     * @param isCheck  是否监测
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void reset(List<String> id, SysUser sysUser, String comment, String checkFileName, String checkFilePath, String tag, EnumIsCheck isCheck) {
        this.audit(EnumCheckResult.Reset, id, sysUser, comment, checkFileName, checkFilePath, "",tag, isCheck);
    }

    /**
     * 审核项目
     *
     * @param checkResult  审核结果
     * @param ids          项目id
     * @param sysUser      当前用户
     * @param comment      审核意见
     * @param auditState   驳回状态,暂可为空
     * @param isCheck      是否监测
     */
    private void audit(EnumCheckResult checkResult, List<String> ids, SysUser sysUser, String comment, String checkFileName, String checkFilePath, String auditState,String tag, EnumIsCheck isCheck) {
        // A null or empty id list returns before any query, so no instance is touched and no log
        // is written.
        if(ids==null || ids.size()==0) return;
        // Loads only the project id, process id and state columns named by getProcessFields. That
        // is all audit reads from the rows.
        List<T> details = super.findByIds(ids, getProcessFields());
        List<String> processIds = details.stream().map(f->f.getProcessId()).collect(Collectors.toList());
        List<ProcessInstance> processInstances = this.processInstanceService.findByIds(processIds);
        // Out-parameter that is handed to the pass, force-pass, stop and reset service calls.
        // refused and revert don't receive it.
        RefObject<Boolean> finishedObject = new RefObject<>(false);
        ProcessStep curStep = null;
        // Each result maps to one service call that handles the whole list of instances and
        // returns a single step. That one step then sets the state of every project in the batch.
        switch (checkResult) {
            case Pass:
                curStep = this.processInstanceService.pass(sysUser, processInstances, comment, checkFileName, checkFilePath,tag, finishedObject);
                break;
            case Refused:
                curStep = this.processInstanceService.refused(sysUser, processInstances, comment, checkFileName, checkFilePath, auditState,tag);
                break;
            case Revert:
                curStep = this.processInstanceService.revert(sysUser, processInstances, comment, checkFileName, checkFilePath,tag);
                break;
            case ForcePass:
                curStep = this.processInstanceService.forcePass(sysUser, processInstances, comment, checkFileName, checkFilePath,tag, finishedObject);
                break;
            case Stop:
                curStep = this.processInstanceService.stop(sysUser, processInstances, comment, checkFileName, checkFilePath,tag, finishedObject);
                break;
            case Reset:
                curStep = this.processInstanceService.reset(sysUser, processInstances, comment, checkFileName, checkFilePath,tag, finishedObject);
                break;
            default:
                break;
        }

        // Blank entity used as the set of values that updateByIds writes to every listed project:
        // the new state, state text and update time.
        T template = (T) getDefault();
        template.setProcessState(curStep.getProcessState());
        template.setProcessStateStr(curStep.getProcessStateStr());
        // Hutool's DateUtil.now() returns the current time as a formatted string, not a Date.
        template.setUpdateDate(DateUtil.now());
        // The check flag is written only for EnumIsCheck.Check. With UnCheck the template field
        // stays unset.
        if (EnumIsCheck.Check == isCheck) {
            template.setIsCheck(Integer.parseInt(isCheck.toValue()));
        }
        // The project ids come from the loaded rows, not from the incoming ids, so the update
        // targets the rows that findByIds returned.
        List<String> xmids = details.stream().map(f->f.getXmid()).collect(Collectors.toList());

        //保存业务流程日志
        if(processInstances!=null && processInstances.size()>0){
            // Writes one log row per process instance. For example, two projects with two
            // instances give two rows, each with the same step state.
            for(ProcessInstance processInstance:processInstances){
                ZbphYwlcLogDto ywlcDto = new ZbphYwlcLogDto();
                // Projects are matched to the instance by process id. If several share an
                // instance, only the first project id is logged. If none match, the log row has no
                // project id.
                List<String> xmidList =details.stream().filter(f->f.getProcessId().equals(processInstance.getId())).map(e->e.getXmid()).collect(Collectors.toList());
                if(xmidList.size()>0){
                    ywlcDto.setXmid(xmidList.get(0));
                }
                // State and check state come from the shared step returned above, not from the
                // individual instance.
                ywlcDto.setProcessstate(curStep.getProcessState());
                ywlcDto.setProcessstatestr(curStep.getProcessStateStr());
                ywlcDto.setCheckstate(curStep.getCheckState());
                ywlcDto.setCheckstatestr(curStep.getCheckStateStr());
                ywlcDto.setProcesssid(processInstance.getId());
                // With no user, the user id, name and display-name fields stay empty on the log
                // row.
                if (sysUser != null){
                    ywlcDto.setUserid(sysUser.getId());
                    ywlcDto.setUsername(sysUser.getUsername());
                    ywlcDto.setAlisname(sysUser.getAlisname());
                }
                ywlcDto.setCreatetime(new Date());
                ywlcDto.setOpinion(comment);
                // The action label is looked up from the instance's own process-state string.
                ywlcDto.setAction(zbphYwlcLogService.getZbphYwlcActionName(processInstance.getProcessStateStr()));
                // Each log row gets a fresh random UUID as its id.
                ywlcDto.setId(UUID.randomUUID().toString());
                zbphYwlcLogService.saveLog(ywlcDto);
            }
        }

        // Runs after the logs are saved, inside the caller's transaction, so a failure here also
        // undoes the instance changes and logs.
        this.updateByIds(xmids, template);
    }

    /**
     * 根据流程id获取项目信息
     *
     * @param processId  流程id
     * @return 项目信息
     */
    @Override
    public T findByProcessId(String processId) {
        // A default entity is created only to read the process-id field name for the query string.
        T t = (T)getDefault();
        // With a field name of processid and an id of p1, the filter reads ";Q_processid_S_EQ=p1".
        return this.findOne(String.format(";Q_%s_S_EQ=%s", t.getProcessIdFieldName(),processId));
    }

    /**
     * 根据流程id列表获取项目信息列表
     *
     * @param processIds  流程id列表
     * @return 项目信息列表
     */
    @Override
    public List<T> findByProcessIds(List<String> processIds){
        // Passing null for fields leaves the choice of returned columns to findByFilter.
        return findByProcessIds(processIds,null);
    }

    /**
     * 根据流程id列表获取项目信息列表
     *
     * @param processId     流程id列表
     * @param fields        要查询的属性
     * @return 项目信息列表
     */
    @Override
    public List<T> findByProcessIds(List<String> processId,List<String> fields) {
        T t = (T)getDefault();
        // The ids are comma-joined into one IN condition. For example, p1 and p2 give
        // ";Q_<field>_S_IN=p1,p2".
        return this.findByFilter(String.format(";Q_%s_S_IN=%s", t.getProcessIdFieldName(),String.join(",",processId)),fields);
    }

    /**
     * 获取流程模型
     *
     * @param sysUser  当前用户
     * @param group    流程组名。若组名为空，获取当前项目实体的组名。
     * @return 流程模型实例
     */
    @Override
    public ProcessModel findProcessModel(SysUser sysUser, String group) {
        // A blank group falls back to the group of the entity type. The later lookup methods
        // follow the same rule.
        if(StrUtil.isBlank(group)){
            T t = (T)getDefault();
            group = t.getProcessModelGroup();
        }
        return this.processModelService.findProcessModel(sysUser,group);
    }

    /**
     * 根据流程审核状态获取项目信息分页列表
     *
     * @param sysUser           当前用户
     * @param group             流程组名
     * @param processType       流程类别，例如：待办，待阅，已阅，未通过
     * @param filterParam       筛选条件
     * @param sortParam         排序条件
     * @param groupCode         分组条件
     * @param queryChildXzq     是否查询子行政区
     * @param start             开始页
     * @param limit             每页大小
     * @return 项目信息分页列表
     */
    @Override
    public Page<T> findPageByFilter(SysUser sysUser, String group, EnumProcessStateType processType, String filterParam, String sortParam, String groupCode,  boolean queryChildXzq, int start, int limit) {
        if(StrUtil.isBlank(group)){
            T t = (T)getDefault();
            group = t.getProcessModelGroup();
        }
        // Maps each state category, such as to-do or not passed, to a map whose keys are the
        // process-state codes in that category.
        Map<EnumProcessStateType,Map<String,String>> temp = this.processModelService.getProcessStateMap(sysUser,group);
        // The state codes of the requested category become the IN condition used by the helper
        // page query.
        return findPageByFilter(temp.get(processType).keySet().stream().collect(Collectors.toList()), sysUser, filterParam, sortParam, groupCode, queryChildXzq, start,limit);
    }


    /**
     * 获取项目信息相关的状态映射列表
     *
     * @param sysUser  当前用户
     * @param group    流程组名。若组名为空，获取当前项目实体的组名。
     * @return 状态映射列表
     */
    @Override
    public Map<String,Map<String,String>> getProcessStateMap(SysUser sysUser, String group) {
        if(StrUtil.isBlank(group)){
            T t = (T)getDefault();
            group = t.getProcessModelGroup();
        }
        Map<EnumProcessStateType,Map<String,String>> temp = this.processModelService.getProcessStateMap(sysUser,group);
        Map<String,Map<String,String>> result = new HashMap<>();
        temp.forEach((k,v)-> {
            // Re-keys each entry by the category's toValue() string, so callers don't need the
            // enum type.
            Map map = result.put(k.toValue(), v);
        });
        return result;
    }

    /**
     * 获取当前项目的流程步骤
     *
     * @param xmid  项目id
     * @return 流程步骤
     */
    @Override
    public ProcessStep getCurProcessStep(String xmid) {
        // Loads the single project with only the process fields, then reaches its instance through
        // the process id.
        List<T> details = super.findByIds(Collections.singleton(xmid), getProcessFields());
        List<String> processIds = details.stream().map(f->f.getProcessId()).collect(Collectors.toList());
        List<ProcessInstance> processInstances = this.processInstanceService.findByIds(processIds);
        // Returns null when the project has no instance that can be found.
        if(processInstances==null || processInstances.size()==0) return null;
        // Uses the first instance loaded. The step is found from that instance's model and current
        // process state.
        return this.processModelService.getStepByProcessState(processInstances.get(0).getProcessModel(),processInstances.get(0).getProcessState());
    }

    /**
     * 根据xmid获取项目流程模型
     *
     * @param xmid  项目id
     * @return 项目流程模型
     */
    @Override
    public ProcessModel getProcessModelByXmid(String xmid){
        // Returns null in each of three cases: the project is missing, it has a blank process id,
        // or its instance can't be found.
        T xmxx = this.findById(xmid);
        if(xmxx==null || StrUtil.isBlank(xmxx.getProcessId())){
            return null;
        }
        ProcessInstance processInstance = processInstanceService.findById(xmxx.getProcessId());
        if(processInstance == null){
            return null;
        }
        return processInstance.getProcessModel();
    }

    /**
     * 获取流程指令表
     *
     * @param sysUser  当前用户
     * @param group    流程组名。若组名为空，获取当前项目实体的组名。
     * @return 流程指令表
     */
    @Override
    public Map<String, ProcessOper> getProcessOperMap(SysUser sysUser, String group) {
        if (StrUtil.isBlank(group)) {
            T t = (T) getDefault();
            group = t.getProcessModelGroup();
        }
        return this.processModelService.getProcessOperMap(sysUser, group);
    }

    /**
     * 根据流程审核状态导出excel文件
     *
     * @param response          要设置的输出
     * @param fileName          输出文件名
     * @param sysUser           当前用户
     * @param group             流程组名
     * @param stateType         流程类别，例如：待办，待阅，已阅，未通过
     * @param filterParam       筛选条件
     * @param sortParam         排序条件
     * @param groupCode         分组条件
     * @param map               字典
     * @param templateName      excel模板名字，为空则导出所有非自定义列
     * @param queryChildXzq     是否查询子行政区
     */
    @Override
    public void exportExcelByProcessState(HttpServletResponse response, String fileName, SysUser sysUser, String group, EnumProcessStateType stateType, String filterParam, String sortParam,String groupCode, Map<String, Map> map, String templateName, boolean  queryChildXzq) {
        // Delegates to the full overload with a null merge rule.
        this.exportExcelByProcessState(response, fileName, sysUser, group, stateType, filterParam, sortParam,  groupCode, map, templateName, queryChildXzq, null);
    }

    /**
     * 根据流程审核状态导出excel文件
     *
     * @param response          要设置的输出
     * @param fileName          输出文件名
     * @param sysUser           当前用户
     * @param group             流程组名
     * @param stateType         流程类别，例如：待办，待阅，已阅，未通过
     * @param filterParam       筛选条件
     * @param sortParam         排序条件
     * @param groupCode         分组条件
     * @param map               字典
     * @param templateName      excel模板名字，为空则导出所有非自定义列
     * @param queryChildXzq     是否查询子行政区
     * @param mergeRule         excel合并规则
     */
    @Override
    public void exportExcelByProcessState(HttpServletResponse response, String fileName, SysUser sysUser, String group, EnumProcessStateType stateType, String filterParam, String sortParam,String groupCode, Map<String, Map> map, String templateName, boolean  queryChildXzq, ExcelMergeRule mergeRule) {
        if(StrUtil.isBlank(group)){
            T t = (T)getDefault();
            group = t.getProcessModelGroup();
        }
        Map<EnumProcessStateType,Map<String,String>> temp = this.processModelService.getProcessStateMap(sysUser,group);
        // The state codes of the chosen category are used to build the export filter.
        List<String> relatedProcessStates = temp.get(stateType).keySet().stream().collect(Collectors.toList());
        // The filter is built the same way as for the page queries, so the export holds the same
        // rows the list view shows.
        filterParam = getFilterParam(relatedProcessStates,sysUser,filterParam,queryChildXzq);
        // Passes an empty ordered map for the extra column argument, together with the given merge
        // rule.
        exportExcel(response, fileName, filterParam, sortParam, groupCode, map, templateName, new LinkedHashMap<String, String>(), mergeRule);
    }

    /**
     * 根据项目审核状态，统计各状态下项目数量
     *
     * @param sysUser       当前用户
     * @param group         流程组名。若组名为空，获取当前项目实体的组名。
     * @param filterParam   筛选数据条件
     * @param queryChildXzq 是否查询子行政区
     * @return 以项目审核状态为key，项目数量为value的map集合
     */
    @Override
    public Map<String,Long> getCountGroupByProcessState(SysUser sysUser,String group,String filterParam, boolean queryChildXzq){
        Map<String,Long> result = new HashMap<>();
        if(StrUtil.isBlank(group)){
            T t = (T)getDefault();
            group = t.getProcessModelGroup();
        }
        Map<EnumProcessStateType,Map<String,String>> temp = this.processModelService.getProcessStateMap(sysUser, group);
        for(Map.Entry<EnumProcessStateType,Map<String,String>> kv:temp.entrySet()){
            // A category with no state codes is given zero directly. Without this, getFilterParam
            // would add no state condition, and the count would cover every project in the region.
            if(kv.getValue().keySet().size() == 0){
                result.put(kv.getKey().toValue(), 0L);
                continue;
            }
            // The page query runs only for its total count. Page 1 with size 15 keeps the fetched
            // rows small.
            Long count = this.findPageByFilter(kv.getValue().keySet().stream().collect(Collectors.toList()), sysUser,filterParam, "", "",queryChildXzq, 1, 15).getTotalElements();
            result.put(kv.getKey().toValue(),count);
        }
        return result;
    }

    /**
     * 根据流程状态列表及筛选条件过滤项目信息分页列表，辅助方法
     *
     * @param relatedProcessStates  相关的流程状态列表
     * @param sysUser               当前用户
     * @param filterParam           筛选条件
     * @param sortParam             排序条件
     * @param groupCode             分组条件
     * @param queryChildXzq         是否查询子行政区
     * @param start                 开始页
     * @param limit                 每页大小
     * @return 项目信息分页列表
     */
    protected Page<T> findPageByFilter(List<String> relatedProcessStates, SysUser sysUser, String filterParam, String sortParam, String groupCode, boolean  queryChildXzq, int start, int limit){
        // Adds the region and state conditions, then runs the plain filter query of the parent
        // class.
        filterParam = getFilterParam(relatedProcessStates,sysUser,filterParam,queryChildXzq);
        return super.findPageByFilter(filterParam, sortParam, groupCode,  start,  limit);
    }

    /**
     * 去掉行政区代码末尾所有的"00"
     *
     * @param xzqDm  行政区代码
     * @return 截取后的行政区代码
     */
    protected String getCutXzqDm(String xzqDm){
        // Strips trailing "00" pairs one pair at a time: "420100" gives "4201" and "420000" gives
        // "42". Strings shorter than two characters return as they are.
        if( xzqDm.endsWith("00") ){
            xzqDm = getCutXzqDm(xzqDm.substring(0,xzqDm.length()-2));
        }
        return xzqDm;
    }

    /**
     * Appends conditions to the caller's filter string: a region condition taken from the user,
     * then an IN condition on process state when states are given.
     */
    protected String getFilterParam(List<String> relatedProcessStates, SysUser sysUser, String filterParam, boolean queryChildXzq){
        T t = (T)getDefault();
        // The shortened code is matched with a like condition, so sub-regions are included.
        // Otherwise the user's code must match exactly.
        if(queryChildXzq){
            //按行政区代码前缀模糊匹配，包含下级行政区
            filterParam += String.format(";Q_%s_S_LK=%s", t.getXzqdmFieldName(),getCutXzqDm(sysUser.getXzqdm()));
        }else{
            filterParam += String.format(";Q_%s_S_EQ=%s", t.getXzqdmFieldName(),sysUser.getXzqdm());
        }
        // A null or empty state list adds no state condition, so every state in the region
        // matches.
        if(relatedProcessStates != null && relatedProcessStates.size() > 0) {
            filterParam += String.format(";Q_%s_S_IN=%s", t.getProcessstateFieldName(), String.join(",", relatedProcessStates));
        }
        return filterParam;
    }

    /**
     * Names the three columns that audit and getCurProcessStep need: the project id, the process
     * id and the process state. These are used as the projection for findByIds.
     */
    protected List<String> getProcessFields(){
        T defaultObject = (T)getDefault();
        List<String> result = new ArrayList<>();
        result.add(defaultObject.getXmidFieldName());
        result.add(defaultObject.getProcessIdFieldName());
        result.add(defaultObject.getProcessstateFieldName());
        return result;
    }

}
