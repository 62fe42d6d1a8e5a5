/*
 * Creates a verify task from TaskBlockDTO lists, interface params and a VerifyTask, builds a yzfx
 * JSONObject, queries results by verifyId with level, type, showLogic and status filters, and
 * fetches or deletes tasks by verifyId.
 */
package com.garralin.zbph.biz.service.base;

import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.biz.domain.base.VerifyTask;
import com.garralin.zbph.biz.dto.base.TaskBlockDTO;

import java.util.List;
import java.util.Map;

public interface DataVerifyTaskService {
    String createTask(Map other, List<TaskBlockDTO> bkzbIds, Map interfaceParams, String projectName, VerifyTask demoTask);

    JSONObject createYzfx(List<TaskBlockDTO> list, Map data, String projectId);

    List queryResult(String verifyId, String level, String type,Boolean showLogic, Integer status);

    List queryAnalysResult(String verifyId, String ywbsms);

    void deleteByPid(String verifyId);

    VerifyTask getTaskById(String verifyId);

}
