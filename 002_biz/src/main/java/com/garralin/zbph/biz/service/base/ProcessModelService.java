package com.garralin.zbph.biz.service.base;

import com.garralin.zbph.biz.constant.base.EnumProcessStateType;
import com.garralin.zbph.biz.domain.base.ProcessModel;
import com.garralin.zbph.biz.domain.base.ProcessOper;
import com.garralin.zbph.biz.domain.base.ProcessStep;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.List;
import java.util.Map;

/**
 * 流程模板服务
 */
public interface ProcessModelService {

    /**
     * Returns nothing. Use update to get the saved model back.
     */
    void saveOrUpdate(ProcessModel model);

    /**
     * Looks models up in bulk by id.
     */
    List<ProcessModel> findByIds(List<String> ids);

    /**
     * 根据分组ID获取流程模板
     * @param groupId
     */
    List<ProcessModel> findByGroup(String groupId);

    /**
     * Looks a model up by name, returning a single model.
     */
    ProcessModel findByName(String name);

    /**
     * Looks a model up by id.
     */
    ProcessModel findById(String id);

    /**
     * 根据当前流程状态，获取下一流程状态（审批通过时）
     * @param processState
     * @param processModelType
     */
    String getNextProcessStateByPass(String processState, String processModelType);

    /**
     * 根据当前流程状态，获取下一流程状态（审批退回时）
     * @param processState
     * @param processModelType
     */
    String getNextProcessStateByRevert(String processState, String processModelType);

    /**
     * 根据当前流程状态，获取流程步骤
     * @param processState
     * @param processModelType
     */
    ProcessStep getStepByProcessState(String processState, String processModelType);

    /**
     * 根据模板和当前流程状态，获取下一流程状态（审批通过时）
     * @param model
     * @param processState
     */
    String getNextProcessStateByPass(ProcessModel model, String processState);

    /**
     * 根据模板和当前流程状态，获取下一流程状态（审批退回时）
     * @param model
     * @param processState
     */
    String getNextProcessStateByRevert(ProcessModel model, String processState);

    /**
     * 根据模板和当前流程状态，获取流程步骤
     * @param model
     * @param processState
     */
    ProcessStep getStepByProcessState(ProcessModel model, String processState);

    /**
     * 获取审批状态映射（根据当前用户查询映射）
     * @param user
     * @param processModelType
     */
    Map<EnumProcessStateType, Map<String, String>> getProcessStateMap(SysUser user, String processModelType);

    /**
     * 获取之前状态
     * @param processModelId
     * @param processState
     */
    Map<String, String> getBeforeProcessStates(String processModelId, String processState);

    /**
     * 根据用户和类型获取对应的流程模板
     * @param user
     * @param type
     */
    ProcessModel findProcessModel(SysUser user, String type);

    /**
     * 根据用户获取自定义流程步骤和动作定义
     * @param user
     * @param processModelType
     */
    Map<String, ProcessOper> getProcessOperMap(SysUser user, String processModelType);

    /**
     * 获取状态总表定义
     * @param model
     */
    Map<String, String> getTotalProcessStateMap(ProcessModel model);

    /**
     * Filters by group and name together.
     */
    List<ProcessModel> findAll(String group, String name);

    /**
     * Removes a model by id.
     */
    void deleteById(String id);

    /**
     * Returns the updated model, unlike saveOrUpdate.
     */
    ProcessModel update(ProcessModel model);
}
