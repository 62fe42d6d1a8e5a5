/*
 * Sends land-block analysis requests to a remote GeoServer-style analysis service and tracks the
 * resulting tasks in the VerifyTask table. createTask builds a request map, posts it through
 * GeoserverUtil, and stores the returned UniqueTaskID on a new or existing VerifyTask row;
 * createYzfx posts a similar map but returns the service reply directly without saving anything.
 * queryResult and queryAnalysResult first resolve the stored task by parent id and type, then use
 * its service name and remote task id to fetch results. Callers must therefore run createTask
 * before either query, or the lookup throws.
 */
package com.garralin.zbph.biz.service.base.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.biz.constant.base.ConfigConstant;
import com.garralin.zbph.biz.dao.base.VerifyTaskDao;
import com.garralin.zbph.biz.domain.base.VerifyTask;
import com.garralin.zbph.biz.dto.base.TaskBlockDTO;
import com.garralin.zbph.biz.service.base.DataVerifyTaskService;
import com.garralin.zbph.biz.supoort.GeoserverUtil;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class DataVerifyTaskServiceImpl implements DataVerifyTaskService {
    private static final Logger log = LoggerFactory.getLogger(DataVerifyTaskServiceImpl.class);

    @Autowired
    private GeoserverUtil geoserverUtil;
    @Autowired
    private VerifyTaskDao verifyTaskDao;
    @Autowired
    private ThreadPoolTaskExecutor executor;

    /**
     * Defaults to an empty string, so when the property is absent the JSON override step in the
     * create methods is skipped.
     */
    @Value("${project.fxfw.service.param:}")
    private String paramConfig;

    /**
     * 创建分析任务，更新分析任务表
     *
     * @param xmxx        项目信息 一个地图对象，参考接口文档
     * @param blockDTO    地块列表，参考接口文档
     * @param param       其他参数，参数接口文档
     * @param service     任务服务名称
     * @param task        分析任务
     * @return 分析任务表的一个主键的ID
     */
    @Override
    public String createTask(Map xmxx, List<TaskBlockDTO> blockDTO, Map param, String service, VerifyTask task) {
        // Keys are layered in a fixed order: built-in defaults, then the caller's param, then the
        // configured JSON from paramConfig, and finally filter and Blocks. Each later putAll
        // overwrites earlier keys, and filter and Blocks cannot be overridden by either param
        // source.
        HashMap<String, Object> map = new HashMap<>();
        map.put("ApplicationGUID", ConfigConstant.GeoServerConfig.Service_Key);
        // Uses the current wall-clock time read as UTC+8 epoch seconds, so two tasks created
        // within the same second get the same AnalysisID.
        map.put("AnalysisID", String.valueOf(LocalDateTime.now().toInstant(ZoneOffset.of("+8")).getEpochSecond()));
        map.put("async", true);
        map.put("swapRule", true);
        map.put("getImage", true);
        map.put("bufferDistance", 10);
        map.put("drawBlocks", false);
        map.put("SFFHTX", "true");

        if (param != null) {
            map.putAll(param);
        }
        // 应用服务参数配置
        if (StringUtils.isNotBlank(paramConfig)) {
            map.putAll(JSONObject.parseObject(paramConfig, Map.class));
        }
        map.put("filter", xmxx);
        map.put("Blocks", blockDTO);

        JSONObject result = geoserverUtil.httpCreateTask(service, map);
        String taskId = result.getString("UniqueTaskID");

        // A passed-in task is only a template: if a row with the same pid and type already exists,
        // that row is reused and the fields of the passed object are dropped. With no task given,
        // a fresh row is created that records VerifyTaskManageServiceImpl as its custom class.
        if (task != null) {
            VerifyTask existTask = verifyTaskDao.findByPidAndType(task.getPid(), task.getType());
            task = existTask == null ? task : existTask;
        } else {
            task = VerifyTask.builder().customClass(VerifyTaskManageServiceImpl.class.getName()).build();
        }

        task.setTaskId(taskId);
        // Status is reset to 0 on every call, including when an existing row is reused for a new
        // remote task.
        task.setStatus(0);
        task.setServiceName(service);
        verifyTaskDao.save(task);

        // A task without a parent becomes its own parent. The first save must have set the id on
        // this instance so it can be copied into pid, and the second save persists that pid.
        if (StringUtils.isBlank(task.getPid())) {
            task.setPid(task.getId());
            verifyTaskDao.save(task);
        }

        return task.getId();
    }

    @Override
    public JSONObject createYzfx(List<TaskBlockDTO> blockDTO, Map param, String service) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("ApplicationGUID", ConfigConstant.GeoServerConfig.Service_Key);
        map.put("AnalysisID", String.valueOf(LocalDateTime.now().toInstant(ZoneOffset.of("+8")).getEpochSecond()));
        map.put("SFFHTX", "true");
        map.put("SFFHTB", "true");

        if (param != null) {
            map.putAll(param);
        }
        // 应用服务参数配置
        if (StringUtils.isNotBlank(paramConfig)) {
            map.putAll(JSONObject.parseObject(paramConfig, Map.class));
        }
        map.put("Blocks", blockDTO);

        // Posts under the "yzfx" type and returns the raw response; no VerifyTask row is created
        // or updated.
        JSONObject result = geoserverUtil.httpCreateByType(service, "yzfx", map);
        return result;
    }

    /**
     * 地块结果数据查询
     * @param id 父级分析任务ID
     * @param type  分析任务类型
     * @param limitType 查询结果类型
     * @param result  结果标识
     * @param verify  校验标识
     * @return 查询结果
     */
    @Override
    public List queryResult(String id, String type, String limitType, Boolean result, Integer verify) {
        // Throws a RuntimeException when no task matches the id and type, so no remote call is
        // made.
        VerifyTask task = findTask(id, type);
        return geoserverUtil.httpFindResult(task.getServiceName(), limitType, result, task.getTaskId(), verify);
    }

    @Override
    public List queryAnalysResult(String id, String type) {
        VerifyTask task = findTask(id, type);

        // Maps serviceId to chartData across every info entry. If a serviceId appears more than
        // once, the last entry read wins.
        HashMap<String, String> map = new HashMap<>();

        JSONArray infoArray = geoserverUtil.httpFindInfo(task.getServiceName());
        for (Object info : infoArray) {
            JSONObject obj = (JSONObject) info;
            List<JSONObject> services = obj.getJSONArray("services").toJavaList(JSONObject.class);
            services.forEach(f -> map.put(f.getString("serviceId"), f.getString("chartData")));
        }

        List<JSONObject> array = geoserverUtil.httpFindAnalysResult(task.getTaskId()).toJavaList(JSONObject.class);
        // 过滤无效结果
        array = array.stream().filter(f -> {
            Object value = f.get("result");
            return value != null;
        }).collect(Collectors.toList());

        array.stream().forEach(f -> {
            int status = f.getIntValue("status");
            String result = f.getString("result");
            // Only status 1 entries hold a JSON string in result, which is replaced by the parsed
            // object. For other statuses the string is left as is.
            if (status == 1) {
                f.put("result", JSON.parseObject(result));
            }
            // Looks up the chart data by serviceId and stores it under charJson; it is null when
            // the info map had no entry for that service.
            f.put("charJson", map.get(f.getString("serviceId")));
        });

        return array;
    }

    @Override
    public void deleteByPid(String pid) {
        verifyTaskDao.deleteByPid(pid);
    }

    @Override
    public VerifyTask getTaskById(String id) {
        return verifyTaskDao.findById(id).orElse(null);
    }

    /**
     * 根据父级任务ID查询分析子任务
     * @param id 父级分析任务ID
     * @param type 分析任务类型
     * @return 分析子任务
     */
    private VerifyTask findTask(String id, String type) {
        // The id argument is matched against pid, not the task's own id, so it must be the parent
        // task id.
        VerifyTask task = verifyTaskDao.findByPidAndType(id, type);
        if (task == null) {
            throw new RuntimeException("未查询到任务！");
        }
        return task;
    }
}
