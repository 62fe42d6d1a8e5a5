/*
 * Declares task management: creating tasks from parameter Maps for a SysUser, singly or in batch
 * and synchronously or asynchronously, paging and querying them, taking callbacks with a result
 * String, polling and downloading results by task id, and starting tasks.
 */
package com.garralin.zbph.biz.service.base;

import com.garralin.zbph.biz.domain.base.BaseTaskManage;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.data.domain.Page;

public interface BaseTaskManageService {

    String create(Map param, SysUser user) throws Exception;

    /**
     * 创建任务并异步执行，返回任务ID
     * @param param 任务参数
     * @param user 任务用户
     * @throws Exception
     */
    String createAsync(Map param, SysUser user) throws Exception;

    /**
     * 创建批量任务并异步执行，返回任务ID列表
     * @param params 任务参数列表
     * @param user 任务用户
     * @throws Exception
     */
    List<String> createBatchAsync(List<Map> params, SysUser user) throws Exception;

    Page<BaseTaskManage> queryPage(String name, String type, int page, int size, SysUser user);

    BaseTaskManage queryInfo(String id);
    //任务回调
    void callBack(String taskId, String result);

    /**
     * Second callback entry point taking the same taskId and result pair as callBack.
     */
    void callBack2(String taskId, String result);

    void downloadByTaskId(HttpServletResponse response, String taskId);

    //轮询结果
    String pollingResult(String taskId);

    void startTasks();
}
