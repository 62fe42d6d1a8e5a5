/*
 * Reads remote analysis data for a project's verification task through GeoserverUtil. queryResult
 * and queryAnalysResult first load the task stored for the project id and type, and throw a
 * RuntimeException when none exists. They then query with the task's service name and task id.
 * queryAnalysResult joins two remote replies: chart data from the service info, keyed by
 * serviceId, is attached to each analysis result entry. stat skips the task lookup and uses only
 * the fields of the given DTO.
 */
package com.garralin.zbph.biz.service.wyhc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.base.metadata.service.ModelManageService;
import com.garralin.zbph.biz.constant.base.ConfigConstant;
import com.garralin.zbph.biz.dao.base.VerifyTaskDao;
import com.garralin.zbph.biz.dao.xfsbcgdyj.ProjectGdbhCbbcgdYjkRepository;
import com.garralin.zbph.biz.domain.base.VerifyTask;
import com.garralin.zbph.biz.dto.base.TaskStatDTO;
import com.garralin.zbph.biz.supoort.GeoserverUtil;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class VerifyTaskService {
    private static final Logger log = LoggerFactory.getLogger(VerifyTaskService.class);
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private VerifyTaskDao verifyTaskDao;
    @Autowired
    private ProjectGdbhCbbcgdYjkRepository yjkRepository;
    @Autowired
    private ModelManageService modelManageService;

    @Autowired
    private GeoserverUtil geoserverUtil;

    public Object queryResult(String projectId, String type, String limitType, Boolean result, Integer verify){
        VerifyTask task = verifyTaskDao.findByPidAndType(projectId, type);
        if (task == null) {
            throw new RuntimeException("未查询到相关任务");
        }
        String taskId = task.getTaskId();

        // Passes the filter arguments through unchanged, so null values reach the remote query as
        // they are.
        return geoserverUtil.httpFindResult(task.getServiceName(), limitType, result, taskId, verify);
    }

    /**
     * 统计分析结果
     * chartData中返回样式
     */
    public Object queryAnalysResult(String projectId, String type){
        VerifyTask task = verifyTaskDao.findByPidAndType(projectId, type);
        if (task == null) {
            throw new RuntimeException("未查询到任务！");
        }
        // Maps serviceId to chartData across every info entry; if a serviceId repeats, the last
        // one read wins.
        HashMap<String, String> map = new HashMap<>();
        JSONArray infoArray = geoserverUtil.httpFindInfo(task.getServiceName());
        for (Object o : infoArray) {
            JSONObject obj = (JSONObject)o;
            List<JSONObject> services = obj.getJSONArray("services").toJavaList(JSONObject.class);
            services.forEach(f -> {
                map.put(f.getString("serviceId"), f.getString("chartData"));
            });
        }
        JSONArray array = geoserverUtil.httpFindAnalysResult(task.getTaskId());
        array.stream().forEach(f -> {
            JSONObject obj = (JSONObject)f;
            int status = obj.getIntValue("status");
            String result = obj.getString("result");
            // Only entries with status 1 have their result string parsed into a JSON object; any
            // other status keeps the raw string.
            if(status == 1){
                obj.put("result", JSON.parseObject(result));
            }
            // An entry whose serviceId has no info match gets a null charJson value.
            obj.put("charJson", map.get(obj.getString("serviceId")));
        });
        return array;
    }

    public Object stat(TaskStatDTO statDTO){
        HashMap<String, Object> param = new HashMap<>();
        // The request body holds the configured application key, the result filter and the table
        // type. It is sent as one JSON string to the DTO's service.
        param.put("ApplicationGUID", ConfigConstant.GeoServerConfig.Service_Key);
        param.put("analysisResult", statDTO.getResult());
        param.put("statType", statDTO.getTableType());
        return geoserverUtil.httpStat(statDTO.getServiceName(), JSON.toJSONString(param));
    }


}
