/*
 * Base class for scheduled rule-check tasks. Each verifyTask run reads one page of VerifyTask rows
 * with status 0 and asks GeoserverUtil for each task's remote status. When a task reports 200 or
 * 500, the run records the pass or fail result, gets a handler from the subclass by customClass,
 * calls verifyManage, and saves the task. pageIndex lives on the instance, so paging carries over
 * from one run to the next.
 */
package com.garralin.zbph.schedual.service.impl;

import com.garralin.zbph.biz.dao.base.VerifyTaskDao;
import com.garralin.zbph.biz.domain.base.VerifyTask;
import com.garralin.zbph.biz.service.base.VerifyTaskManageService;
import com.garralin.zbph.biz.supoort.GeoserverUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.criteria.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.transaction.annotation.Transactional;

/**
 * 数据校验服务基础类
 */
public abstract class AbstractRuleVerify{

    private static final Logger log = LoggerFactory.getLogger(AbstractRuleVerify.class);

    @Autowired
    private VerifyTaskDao verifyTaskDao;
    @Autowired
    private GeoserverUtil geoserverUtil;

    @Value("${verifyTask.limit:100}")
    private int limit;
    @Value("${project.verify.default:false}")
    private Boolean verifyDefault;
    /**
     * Starts at 0 and is updated after every query.
     */
    private int pageIndex = 0;

    /**
     * 数据校验任务启动
     */
    protected void verifyTask() {
        log.info("开始数据查验任务:" + new Date().toString());
        try {
            // Only tasks with status 0, meaning not yet finished, are selected.
            Specification<VerifyTask> specification = (r, q, cb) -> {
                List<Predicate> list = new ArrayList<>();
                list.add(cb.equal(r.get("status").as(Integer.class), 0));
                return cb.and(list.toArray(new Predicate[list.size()]));
            };
            // Each run takes one page of status-0 tasks, at most limit tasks (100 by
            // default), moving to the next page each run and back to the first after the last.
            PageRequest pageRequest = PageRequest.of(pageIndex, limit);
            //分页拿取任务
            Page<VerifyTask> all = verifyTaskDao.findAll(specification, pageRequest);
            // With limit 100 and 250 pending tasks, runs read pages 0, 1 and 2, then wrap to 0
            // because page 2 has no next page. Tasks saved with 200 or 500 drop out of the set, so
            // later pages shift.
            pageIndex = all.hasNext() ? pageIndex + 1 : 0;
            List<VerifyTask> tasks = all.getContent();
            log.info("开始数据查验任务,tasks:" + tasks.toString());
            VerifyTaskManageService bean = null;
            for (VerifyTask task : tasks) {
                //查看状态
                try {
                    int status = geoserverUtil.httpFindTaskStatus(task.getTaskId());
                    log.info("开始数据查验任务,httpFindTaskStatus,taskid:" + task.getTaskId() + ";status:"+status);
                    // Any other code leaves the task unchanged, so it keeps status 0 and is picked
                    // up again on a later run.
                    if (status == 200 || status == 500) {
                        log.info("开始数据查验任务,httpFindTaskStatus,taskid:" + task.getTaskId() + ";getCustomClass:"+task.getCustomClass());
                        bean = this.getTaskBean(task.getCustomClass());
                        //检查是否通过
                        Boolean ruleStatus = geoserverUtil.httpFindStatus(task.getTaskId());
                        log.info("开始数据查验任务,httpFindStatus,taskid:" + task.getTaskId() + ";status:"+ruleStatus);
                        // true becomes 1 and false becomes 2. A null result throws on unboxing,
                        // and the per-task catch handles it.
                        task.setRuleStatus(ruleStatus?1:2);
                        // Setting status to 200 or 500 removes the task from the status-0 query
                        // once it is saved.
                        task.setStatus(status);
                        //开始执行方法
                        bean.verifyManage(task);
                        //修改状态
                        this.updateStatus(task);
                    }
                } catch (Exception e) {
                    // A failure on one task does not stop the loop. The task's in-memory fields
                    // return to status 0 with the error text.
                    task.setStatus(0);
                    task.setRuleStatus(null);
                    task.setMessage(e.getMessage());
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            // This catch handles failures outside the per-task loop, such as the page query.
            log.error("verifyTask数据查验任务报错:" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Maps customClass to its handler. Anything thrown here is caught by the per-task catch.
     */
    protected abstract VerifyTaskManageService getTaskBean(String customClass) throws Exception;

    /**
     * Saves the task's status, rule result and any changes made by the handler.
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateStatus(VerifyTask task) {
        verifyTaskDao.save(task);
    }

}
