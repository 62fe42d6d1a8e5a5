/*
 * Serves JSON endpoints under /processAdmin that maintain process groups, process models and three
 * dictionaries (process state, check state, role), and list the task listener beans. Each handler
 * creates a BaseObjectResponse, checks required fields, passes the work to the matching injected
 * service and returns the response. An exception thrown inside a handler is logged, marks the
 * response as failed and puts the exception message after a short prefix. Only the listener
 * endpoint bypasses the services: it reads the Spring ApplicationContext directly. Apart from
 * these injected singletons, no state is kept between requests.
 */
package com.garralin.zbph.api.action;

import cn.hutool.core.util.StrUtil;

import com.garralin.base.dto.BaseObjectResponse;
import com.garralin.base.dto.BaseResponse;
import com.garralin.zbph.biz.annotation.ProcessListener;
import com.garralin.zbph.biz.domain.base.CheckStateDict;
import com.garralin.zbph.biz.domain.base.ProcessGroup;
import com.garralin.zbph.biz.domain.base.ProcessModel;
import com.garralin.zbph.biz.domain.base.ProcessRoleDict;
import com.garralin.zbph.biz.domain.base.ProcessStateDict;
import com.garralin.zbph.biz.service.base.CheckStateDictService;
import com.garralin.zbph.biz.service.base.ProcessGroupService;
import com.garralin.zbph.biz.service.base.ProcessModelService;
import com.garralin.zbph.biz.service.base.ProcessRoleDictService;
import com.garralin.zbph.biz.service.base.ProcessStateDictService;
import com.garralin.zbph.biz.service.base.ProcessTaskListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 流程模型管理 Action
 * 提供流程分组 CRUD、模型查询编辑、字典维护以及 TaskListener 扫描接口
 */
@Controller
@RequestMapping(value = "/processAdmin")
public class ProcessAdminAction {

    private static final Logger log = LoggerFactory.getLogger(ProcessAdminAction.class);

    @Autowired
    private ProcessModelService processModelService;

    @Autowired
    private ProcessGroupService processGroupService;

    @Autowired
    private ProcessStateDictService processStateDictService;

    @Autowired
    private CheckStateDictService checkStateDictService;

    @Autowired
    private ProcessRoleDictService processRoleDictService;

    /**
     * Used only by listTaskListeners to find every bean of type ProcessTaskListener.
     */
    @Autowired
    private ApplicationContext applicationContext;

    // =================== 流程分组管理 =====================

    @RequestMapping(value = "/groups.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json"})
    @ResponseBody
    public BaseObjectResponse listGroups() {
        // The response is created before the try block so the catch branch can mark that same
        // object failed and return it.
        BaseObjectResponse rst = new BaseObjectResponse();
        try {
            List<ProcessGroup> list = processGroupService.findAll();
            rst.setData(list);
        } catch (Exception e) {
            log.error("查询流程分组列表失败", e);
            rst.markFailure();
            rst.setMessage("查询失败: " + e.getMessage());
        }
        return rst;
    }

    /**
     * Create or update is the service's decision. Checks run in order (code, then name, then code
     * uniqueness), and the first one that fails returns right away without saving.
     */
    @RequestMapping(value = "/groups/save.json", method = RequestMethod.POST, produces = {"application/json"})
    @ResponseBody
    public BaseObjectResponse saveGroup(@RequestBody ProcessGroup group) {
        BaseObjectResponse rst = new BaseObjectResponse();
        try {
            if (StrUtil.isBlank(group.getCode())) {
                rst.markFailure();
                rst.setMessage("分组编码不能为空");
                return rst;
            }
            if (StrUtil.isBlank(group.getName())) {
                rst.markFailure();
                rst.setMessage("分组名称不能为空");
                return rst;
            }
            // 校验编码唯一性
            ProcessGroup existing = processGroupService.findByCode(group.getCode());
            // A record with the same code is allowed only when it is the same record being
            // updated. Example: a new group with a null id and code "A", where id "x" already
            // holds "A", gives "x".equals(null) false, so the save is rejected. Resaving group "x"
            // with code "A" passes. The existing record's id must not be null.
            if (existing != null && !existing.getId().equals(group.getId())) {
                rst.markFailure();
                rst.setMessage("分组编码已存在");
                return rst;
            }
            // The response data is the id of the entity the service returns, not the request
            // object's id, so an id the service assigns on insert reaches the caller.
            ProcessGroup saved = processGroupService.save(group);
            rst.setData(saved.getId());
            rst.setMessage("保存成功");
        } catch (Exception e) {
            log.error("保存流程分组失败", e);
            rst.markFailure();
            rst.setMessage("保存失败: " + e.getMessage());
        }
        return rst;
    }

    /**
     * The method is declared to return BaseResponse but builds a BaseObjectResponse, so the same
     * failure and message handling applies. No data is set on success.
     */
    @RequestMapping(value = "/groups/{id}.json", method = RequestMethod.DELETE, produces = {"application/json"})
    @ResponseBody
    public BaseResponse deleteGroup(@PathVariable("id") String id) {
        BaseObjectResponse rst = new BaseObjectResponse();
        try {
            // Looking the group up first gives the clear "分组不存在" failure for an unknown id and
            // supplies the code needed for the relation check below.
            ProcessGroup group = processGroupService.findById(id);
            if (group == null) {
                rst.markFailure();
                rst.setMessage("分组不存在");
                return rst;
            }
            // 检查是否有关联的流程模型
            if (processGroupService.hasRelatedModels(group.getCode())) {
                rst.markFailure();
                rst.setMessage("该分组下存在关联的流程模型，无法删除");
                return rst;
            }
            processGroupService.deleteById(id);
            rst.setMessage("删除成功");
        } catch (Exception e) {
            log.error("删除流程分组失败", e);
            rst.markFailure();
            rst.setMessage("删除失败: " + e.getMessage());
        }
        return rst;
    }

    // ==================== 流程模型管理 =====================

    @RequestMapping(value = "/models.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json"})
    @ResponseBody
    public BaseObjectResponse listModels(
            @RequestParam(value = "name", required = false) String name,
            @RequestParam(value = "group", required = false) String group) {

        // Both filters are optional and reach the service as null when the request leaves them
        // out. How null or empty values narrow the list is up to the service.
        BaseObjectResponse rst = new BaseObjectResponse();
        try {
            List<ProcessModel> list = processModelService.findAll(name, group);
            rst.setData(list);
        } catch (Exception e) {
            log.error("查询流程模型列表失败", e);
            rst.markFailure();
            rst.setMessage("查询失败: " + e.getMessage());
        }
        return rst;
    }

    @RequestMapping(value = "/models/{id}.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json"})
    @ResponseBody
    public BaseObjectResponse getModel(@PathVariable("id") String id) {
        BaseObjectResponse rst = new BaseObjectResponse();
        try {
            // If the id is unknown, the response is marked failed with "模型不存在" and its data stays
            // unset.
            ProcessModel model = processModelService.findById(id);
            if (model == null) {
                rst.markFailure();
                rst.setMessage("模型不存在");
                return rst;
            }
            rst.setData(model);
        } catch (Exception e) {
            log.error("查询流程模型详情失败", e);
            rst.markFailure();
            rst.setMessage("查询失败: " + e.getMessage());
        }
        return rst;
    }

    @RequestMapping(value = "/models/save.json", method = RequestMethod.POST, produces = {"application/json"})
    @ResponseBody
    public BaseObjectResponse saveModel(@RequestBody ProcessModel processModel) {
        BaseObjectResponse rst = new BaseObjectResponse();
        try {
            if (StrUtil.isBlank(processModel.getName())) {
                rst.markFailure();
                rst.setMessage("模型名称不能为空");
                return rst;
            }
            // 新增时生成 ID
            if (StrUtil.isBlank(processModel.getId())) {
                processModel.setId(UUID.randomUUID().toString());
            }
            // An id was assigned just above when it was blank, so the service always receives a
            // non-blank id. The response returns the request object's id, unlike the group and
            // dictionary saves, which return the saved entity's id.
            processModelService.saveOrUpdate(processModel);
            rst.setData(processModel.getId());
            rst.setMessage("保存成功");
        } catch (Exception e) {
            log.error("保存流程模型失败", e);
            rst.markFailure();
            rst.setMessage("保存失败: " + e.getMessage());
        }
        return rst;
    }

    @RequestMapping(value = "/models/{id}.json", method = RequestMethod.DELETE, produces = {"application/json"})
    @ResponseBody
    public BaseResponse deleteModel(@PathVariable("id") String id) {
        // Unlike deleteGroup, no dependent records are checked here. The only check is that the
        // model exists.
        BaseObjectResponse rst = new BaseObjectResponse();
        try {
            ProcessModel model = processModelService.findById(id);
            if (model == null) {
                rst.markFailure();
                rst.setMessage("模型不存在");
                return rst;
            }
            processModelService.deleteById(id);
            rst.setMessage("删除成功");
        } catch (Exception e) {
            log.error("删除流程模型失败", e);
            rst.markFailure();
            rst.setMessage("删除失败: " + e.getMessage());
        }
        return rst;
    }

    // ==================== 字典管理 =====================

    // ---------- ProcessStateDict ----------

    @RequestMapping(value = "/dict/processState.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json"})
    @ResponseBody
    public BaseObjectResponse listProcessStateDict() {
        // Returns every process state dictionary entry the service finds, with no filtering or
        // paging.
        BaseObjectResponse rst = new BaseObjectResponse();
        try {
            List<ProcessStateDict> list = processStateDictService.findAll();
            rst.setData(list);
        } catch (Exception e) {
            log.error("查询流程状态字典失败", e);
            rst.markFailure();
            rst.setMessage("查询失败: " + e.getMessage());
        }
        return rst;
    }

    @RequestMapping(value = "/dict/processState/save.json", method = RequestMethod.POST, produces = {"application/json"})
    @ResponseBody
    public BaseObjectResponse saveProcessStateDict(@RequestBody ProcessStateDict dict) {
        BaseObjectResponse rst = new BaseObjectResponse();
        try {
            if (StrUtil.isBlank(dict.getProcessState())) {
                rst.markFailure();
                rst.setMessage("状态码不能为空");
                return rst;
            }
            if (StrUtil.isBlank(dict.getProcessStateStr())) {
                rst.markFailure();
                rst.setMessage("状态名称不能为空");
                return rst;
            }
            ProcessStateDict saved = processStateDictService.saveOrUpdate(dict);
            rst.setData(saved.getId());
            rst.setMessage("保存成功");
        } catch (Exception e) {
            log.error("保存流程状态字典失败", e);
            rst.markFailure();
            rst.setMessage("保存失败: " + e.getMessage());
        }
        return rst;
    }

    @RequestMapping(value = "/dict/processState/{id}.json", method = RequestMethod.DELETE, produces = {"application/json"})
    @ResponseBody
    public BaseResponse deleteProcessStateDict(@PathVariable("id") String id) {
        BaseObjectResponse rst = new BaseObjectResponse();
        try {
            // The existence check turns an unknown id into a "记录不存在" failure instead of calling
            // delete.
            ProcessStateDict dict = processStateDictService.findById(id);
            if (dict == null) {
                rst.markFailure();
                rst.setMessage("记录不存在");
                return rst;
            }
            processStateDictService.deleteById(id);
            rst.setMessage("删除成功");
        } catch (Exception e) {
            log.error("删除流程状态字典失败", e);
            rst.markFailure();
            rst.setMessage("删除失败: " + e.getMessage());
        }
        return rst;
    }

    // ---------- CheckStateDict ----------

    @RequestMapping(value = "/dict/checkState.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json"})
    @ResponseBody
    public BaseObjectResponse listCheckStateDict() {
        // Same list pattern as the process state dictionary, backed by the check state service.
        BaseObjectResponse rst = new BaseObjectResponse();
        try {
            List<CheckStateDict> list = checkStateDictService.findAll();
            rst.setData(list);
        } catch (Exception e) {
            log.error("查询审核状态字典失败", e);
            rst.markFailure();
            rst.setMessage("查询失败: " + e.getMessage());
        }
        return rst;
    }

    @RequestMapping(value = "/dict/checkState/save.json", method = RequestMethod.POST, produces = {"application/json"})
    @ResponseBody
    public BaseObjectResponse saveCheckStateDict(@RequestBody CheckStateDict dict) {
        BaseObjectResponse rst = new BaseObjectResponse();
        try {
            if (StrUtil.isBlank(dict.getCheckState())) {
                rst.markFailure();
                rst.setMessage("状态码不能为空");
                return rst;
            }
            if (StrUtil.isBlank(dict.getCheckStateStr())) {
                rst.markFailure();
                rst.setMessage("状态名称不能为空");
                return rst;
            }
            CheckStateDict saved = checkStateDictService.saveOrUpdate(dict);
            rst.setData(saved.getId());
            rst.setMessage("保存成功");
        } catch (Exception e) {
            log.error("保存审核状态字典失败", e);
            rst.markFailure();
            rst.setMessage("保存失败: " + e.getMessage());
        }
        return rst;
    }

    @RequestMapping(value = "/dict/checkState/{id}.json", method = RequestMethod.DELETE, produces = {"application/json"})
    @ResponseBody
    public BaseResponse deleteCheckStateDict(@PathVariable("id") String id) {
        // An unknown id fails with "记录不存在". Otherwise the record is deleted and the success
        // message is set.
        BaseObjectResponse rst = new BaseObjectResponse();
        try {
            CheckStateDict dict = checkStateDictService.findById(id);
            if (dict == null) {
                rst.markFailure();
                rst.setMessage("记录不存在");
                return rst;
            }
            checkStateDictService.deleteById(id);
            rst.setMessage("删除成功");
        } catch (Exception e) {
            log.error("删除审核状态字典失败", e);
            rst.markFailure();
            rst.setMessage("删除失败: " + e.getMessage());
        }
        return rst;
    }

    // ---------- ProcessRoleDict ----------

    @RequestMapping(value = "/dict/role.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json"})
    @ResponseBody
    public BaseObjectResponse listRoleDict() {
        // Returns all role dictionary entries as given by the service.
        BaseObjectResponse rst = new BaseObjectResponse();
        try {
            List<ProcessRoleDict> list = processRoleDictService.findAll();
            rst.setData(list);
        } catch (Exception e) {
            log.error("查询角色字典失败", e);
            rst.markFailure();
            rst.setMessage("查询失败: " + e.getMessage());
        }
        return rst;
    }

    @RequestMapping(value = "/dict/role/save.json", method = RequestMethod.POST, produces = {"application/json"})
    @ResponseBody
    public BaseObjectResponse saveRoleDict(@RequestBody ProcessRoleDict dict) {
        BaseObjectResponse rst = new BaseObjectResponse();
        try {
            if (StrUtil.isBlank(dict.getRolename())) {
                rst.markFailure();
                rst.setMessage("角色标识不能为空");
                return rst;
            }
            if (StrUtil.isBlank(dict.getRolenamestr())) {
                rst.markFailure();
                rst.setMessage("角色显示名称不能为空");
                return rst;
            }
            // Blank includes null and whitespace-only values, so either one gets a fresh random
            // UUID before saving.
            if (StrUtil.isBlank(dict.getId())) {
                dict.setId(UUID.randomUUID().toString());
            }
            ProcessRoleDict saved = processRoleDictService.saveOrUpdate(dict);
            rst.setData(saved.getId());
            rst.setMessage("保存成功");
        } catch (Exception e) {
            log.error("保存角色字典失败", e);
            rst.markFailure();
            rst.setMessage("保存失败: " + e.getMessage());
        }
        return rst;
    }

    @RequestMapping(value = "/dict/role/{id}.json", method = RequestMethod.DELETE, produces = {"application/json"})
    @ResponseBody
    public BaseResponse deleteRoleDict(@PathVariable("id") String id) {
        // Same existence-then-delete order as the other dictionary deletes.
        BaseObjectResponse rst = new BaseObjectResponse();
        try {
            ProcessRoleDict dict = processRoleDictService.findById(id);
            if (dict == null) {
                rst.markFailure();
                rst.setMessage("记录不存在");
                return rst;
            }
            processRoleDictService.deleteById(id);
            rst.setMessage("删除成功");
        } catch (Exception e) {
            log.error("删除角色字典失败", e);
            rst.markFailure();
            rst.setMessage("删除失败: " + e.getMessage());
        }
        return rst;
    }

    // ==================== TaskListener 扫描 =====================

    /**
     * 扫描所有实现 ProcessTaskListener 的 Spring Bean，返回带展示名称的列表
     *
     * @return 监听器列表 [{className, displayName}]
     */
    @RequestMapping(value = "/taskListeners.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json"})
    @ResponseBody
    public BaseObjectResponse listTaskListeners() {
        // The listener list is built only from beans registered in the application context, so a
        // listener class that is not a Spring bean never appears.
        BaseObjectResponse rst = new BaseObjectResponse();
        try {
            // getBeansOfType returns a map keyed by bean name. If no bean matches, the map is
            // empty and the response data is an empty list.
            Map<String, ProcessTaskListener> listenerBeans = applicationContext.getBeansOfType(ProcessTaskListener.class);
            List<Map<String, String>> result = new ArrayList<>();
            for (Map.Entry<String, ProcessTaskListener> entry : listenerBeans.entrySet()) {
                ProcessTaskListener listener = entry.getValue();
                // The runtime class of the bean instance is used for both the class name and the
                // annotation lookup.
                Class<?> listenerClass = listener.getClass();
                // Each listener becomes its own map with exactly two keys, className and
                // displayName, which serialize as one JSON object per listener.
                Map<String, String> item = new HashMap<>();
                item.put("className", listenerClass.getName());
                // 读取 @ProcessListener 注解的 value 作为展示名称，无注解时回退到类名
                ProcessListener annotation = listenerClass.getAnnotation(ProcessListener.class);
                // A missing annotation and an annotation whose value is blank are treated the same
                // way. For example, @ProcessListener("") on a class com.x.FooListener yields
                // displayName "FooListener".
                if (annotation != null && StrUtil.isNotBlank(annotation.value())) {
                    item.put("displayName", annotation.value());
                } else {
                    item.put("displayName", listenerClass.getSimpleName());
                }
                // List order follows the iteration order of the bean map, and the code sorts
                // nothing.
                result.add(item);
            }
            rst.setData(result);
        } catch (Exception e) {
            log.error("扫描 TaskListener 失败", e);
            rst.markFailure();
            rst.setMessage("扫描失败: " + e.getMessage());
        }
        return rst;
    }
}
