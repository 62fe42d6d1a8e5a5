/*
 * Persists background task rows and runs them. create and createAsync both save a QUEUE row; run
 * then marks it RUNNING, either forwards it through SwapUtil or calls execute on the bean named by
 * classPath, and stores SUCCESS or FAILED with a message. Every save goes through newTransaction,
 * so each status change commits at once and becomes visible to threads polling through queryInfo.
 * pollingResult loops on queryInfo, and callBack and callBack2 finish forwarded tasks from the
 * downloaded result. startTasks removes old rows and resubmits interrupted ones to the lazily
 * built fixed pool, which shutdown stops.
 */
package com.garralin.zbph.biz.service.base.impl;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.garralin.base.support.QueryParamUtil;
import com.garralin.base.support.QuerySpecification;
import com.garralin.zbph.biz.constant.base.ConfigConstant;
import com.garralin.zbph.biz.constant.base.EnumStatusType;
import com.garralin.zbph.biz.dao.base.BaseTaskManageRepository;
import com.garralin.zbph.biz.domain.base.BaseTaskManage;
import com.garralin.zbph.biz.service.base.BaseTaskExecuteService;
import com.garralin.zbph.biz.service.base.BaseTaskManageService;
import com.garralin.zbph.biz.supoort.SwapUtil;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.support.SpringContextUtil;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PreDestroy;
import javax.persistence.criteria.Predicate;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 后台任务管理：任务参数的 classPath 指明执行任务的 BaseTaskExecuteService Bean。
 * create 的任务进入任务队列（task.manage.quantity 个线程依次执行），createAsync 的任务交给系统线程池立即执行；
 * 任务行在独立事务中保存，调用方事务未提交时也可执行与查询。参数 isSwap 为 true 且启用内网交换（inner）时，
 * 任务经内外网交换系统发送，结果由 callBack/callBack2 取回。
 */
@Service
public class BaseTaskManageServiceImpl implements BaseTaskManageService {
    private static final Logger log = LoggerFactory.getLogger(BaseTaskManageServiceImpl.class);

    /**
     * 本服务创建的任务
     */
    private static final int SOURCE_LOCAL = 1;

    @Autowired
    private BaseTaskManageRepository repository;
    @Autowired
    private ThreadPoolTaskExecutor executor;
    @Autowired
    private SwapUtil swapUtil;

    /**
     * Suspends any surrounding transaction, so a rollback of the caller's work does not undo task
     * status rows.
     */
    private final TransactionTemplate newTransaction;

    /**
     * volatile so the double-checked lazy creation in queue() publishes the pool safely to other
     * threads.
     */
    private volatile ExecutorService queue;

    public BaseTaskManageServiceImpl(PlatformTransactionManager transactionManager) {
        this.newTransaction = new TransactionTemplate(transactionManager);
        this.newTransaction.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    }

    @Override
    public String create(Map param, SysUser user) throws Exception {
        // The row is saved before submission, so the returned id can be queried at once even if
        // the task has not started.
        BaseTaskManage task = save(newTask(param, user));
        // Only an explicit FALSE runs the task on the caller's thread, so create returns after it
        // finishes; a null setting counts as enabled.
        if (Boolean.FALSE.equals(ConfigConstant.TaskConfig.enable)) {
            run(task, param, user);
        } else {
            // Queued tasks share the fixed pool, so at most quantity run at once and the rest wait
            // in submission order.
            queue().submit(() -> run(task, param, user));
        }
        return task.getId();
    }

    @Override
    public String createAsync(Map param, SysUser user) throws Exception {
        BaseTaskManage task = save(newTask(param, user));
        // Goes to the Spring executor, bypassing the queue and its thread limit.
        executor.submit(() -> run(task, param, user));
        return task.getId();
    }

    @Override
    public List<String> createBatchAsync(List<Map> params, SysUser user) throws Exception {
        List<String> ids = new ArrayList<>();
        // Each param becomes its own task; an exception on one stops the loop, and tasks created
        // before it remain.
        for (Map param : params) {
            ids.add(createAsync(param, user));
        }
        return ids;
    }

    @Override
    public Page<BaseTaskManage> queryPage(String filterParam, String sortParam, int page, int size, SysUser user) {
        // A null filterParam is passed on as an empty string.
        Specification<BaseTaskManage> filter = new QuerySpecification<>(StrUtil.nullToEmpty(filterParam));
        // A non-blank user id limits results to that user's tasks; a null user sees every task.
        if (user != null && StrUtil.isNotBlank(user.getId())) {
            filter = filter.and((root, query, cb) -> cb.equal(root.get("userId"), user.getId()));
        }
        Sort sort = QueryParamUtil.parseSortParams(sortParam);
        // Falls back to newest first by createTime when no sort is given.
        if (sort.isUnsorted()) {
            sort = Sort.by(Sort.Direction.DESC, "createTime");
        }
        // page is 1-based for callers: page 1 becomes index 0, and 0 or negative values also give
        // 0. A size below 1 is raised to 1.
        return repository.findAll(filter, PageRequest.of(Math.max(page - 1, 0), Math.max(size, 1), sort));
    }

    @Override
    public BaseTaskManage queryInfo(String id) {
        // Runs in a fresh transaction, so each call reads the committed row instead of an entity
        // cached in the caller's transaction.
        return newTransaction.execute(s -> repository.findById(id).orElse(null));
    }

    @Override
    public void callBack(String swapId, String taskId) {
        // The two callbacks pass their arguments to SwapUtil in different orders; the task id is
        // taskId here but businessId in callBack2.
        finishSwap(taskId, () -> swapUtil.httpDownloadFile(swapId, taskId));
    }

    @Override
    public void callBack2(String businessId, String uniqueTaskId) {
        finishSwap(businessId, () -> swapUtil.httpDownloadFile2(uniqueTaskId, businessId));
    }

    @Override
    public void downloadByTaskId(HttpServletResponse response, String taskId) {
        BaseTaskManage task = queryInfo(taskId);
        if (task == null) {
            throw new RuntimeException("任务不存在！");
        }
        // Only finished tasks can be downloaded; FAILED ones are allowed so their message can be
        // retrieved.
        if (!EnumStatusType.SUCCESS.value.equals(task.getStatus()) && !EnumStatusType.FAILED.value.equals(task.getStatus())) {
            throw new RuntimeException("任务未完成，无法下载！");
        }
        try {
            byte[] content;
            String fileName;
            // Prefers the stored result file; otherwise the message is sent as a text file named
            // 任务结果-<id>.txt.
            if (StrUtil.isNotBlank(task.getFilePath()) && FileUtil.isFile(task.getFilePath())) {
                content = FileUtil.readBytes(task.getFilePath());
                fileName = FileUtil.getName(task.getFilePath());
            } else {
                content = StrUtil.nullToEmpty(task.getMsg()).getBytes(StandardCharsets.UTF_8);
                fileName = "任务结果-" + task.getId() + ".txt";
            }
            // reset clears any headers or buffered content before the attachment is written.
            response.reset();
            response.setCharacterEncoding("UTF-8");
            response.setContentType("application/octet-stream");
            // URL-encodes the name so non-ASCII file names survive in the header; spaces become +.
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8"));
            response.setContentLength(content.length);
            try (OutputStream out = response.getOutputStream()) {
                out.write(content);
            }
        } catch (Exception e) {
            throw new RuntimeException("文件下载异常：" + e.getMessage(), e);
        }
    }

    /**
     * 等待任务结束，成功时返回任务信息，失败或超过 task.manage.timeout 秒时抛出异常
     */
    @Override
    public String pollingResult(String taskId) {
        // A missing timeout defaults to 60 s; e.g. timeout 30 gives a deadline 30000 ms ahead.
        long timeout = (ConfigConstant.TaskConfig.timeout == null ? 60 : ConfigConstant.TaskConfig.timeout) * 1000L;
        long end = System.currentTimeMillis() + timeout;
        while (true) {
            BaseTaskManage task = queryInfo(taskId);
            if (task == null) {
                throw new RuntimeException("任务不存在！");
            }
            if (EnumStatusType.SUCCESS.value.equals(task.getStatus())) {
                return task.getMsg();
            }
            if (EnumStatusType.FAILED.value.equals(task.getStatus())) {
                throw new RuntimeException("任务执行失败：" + task.getMsg());
            }
            // The deadline is checked after the status checks, so a task seen finished in the last
            // poll still returns its result.
            if (System.currentTimeMillis() > end) {
                throw new RuntimeException("任务执行超时！");
            }
            try {
                // Polls every 500 ms, and each poll opens its own transaction through queryInfo.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before failing so that callers further up can still
                // see it.
                Thread.currentThread().interrupt();
                throw new RuntimeException("任务等待被中断！");
            }
        }
    }

    /**
     * 启动时：清理超过 task.manage.refresh.time 天的已结束任务（task.manage.refresh），
     * 将中断的任务（执行中、队列中）重新放入任务队列
     */
    @Override
    public void startTasks() {
        // With the queue disabled, startup neither removes old rows nor resumes tasks.
        if (Boolean.FALSE.equals(ConfigConstant.TaskConfig.enable)) {
            return;
        }
        if (Boolean.TRUE.equals(ConfigConstant.TaskConfig.refresh)) {
            // refreshTime is a day count; e.g. 7 removes finished tasks created more than seven
            // days ago. Rows still QUEUE or RUNNING are kept.
            LocalDateTime before = LocalDateTime.now().minusDays(ConfigConstant.TaskConfig.refreshTime);
            Specification<BaseTaskManage> old = (root, query, cb) -> cb.and(
                    cb.lessThan(root.get("createTime"), before),
                    root.get("status").in(EnumStatusType.SUCCESS.value, EnumStatusType.FAILED.value));
            // Loads the matching rows first, then deletes them.
            repository.deleteAll(repository.findAll(old));
        }
        // RUNNING ids come first, so tasks cut off mid-run are resubmitted ahead of those that
        // were still waiting.
        List<String> ids = new ArrayList<>(repository.findByStatus(EnumStatusType.RUNNING.value));
        ids.addAll(repository.findByStatus(EnumStatusType.QUEUE.value));
        for (String id : ids) {
            BaseTaskManage task = repository.findById(id).orElse(null);
            // A row removed between the id query and this lookup is skipped.
            if (task == null) {
                continue;
            }
            // Rebuilds a user from the stored id and name. The stored name fills both username and
            // alisname, and nothing else about the user is available to a resumed run.
            SysUser user = new SysUser();
            user.setId(task.getUserId());
            user.setUsername(task.getUserName());
            user.setAlisname(task.getUserName());
            // Parses the stored JSON back into the map given to run, including classPath and
            // isSwap.
            Map param = JSON.parseObject(task.getParam(), Map.class);
            log.info("重新执行任务：{}", id);
            queue().submit(() -> run(task, param, user));
        }
    }

    @PreDestroy
    public void shutdown() {
        if (queue != null) {
            // shutdownNow interrupts workers and drops queued submissions; those rows stay QUEUE
            // in the table for startTasks to pick up.
            queue.shutdownNow();
        }
    }

    private ExecutorService queue() {
        // Double-checked locking: the unsynchronized read avoids taking the lock once the pool
        // exists.
        if (queue == null) {
            synchronized (this) {
                if (queue == null) {
                    Integer quantity = ConfigConstant.TaskConfig.quantity;
                    // A null or sub-1 quantity gives one thread; the size is fixed at first use.
                    queue = Executors.newFixedThreadPool(quantity == null || quantity < 1 ? 1 : quantity);
                }
            }
        }
        return queue;
    }

    private BaseTaskManage newTask(Map param, SysUser user) {
        BaseTaskManage task = new BaseTaskManage();
        task.setId(UUID.randomUUID().toString());
        // type is copied from the map as a string, or null when absent.
        task.setType(param.get("type") == null ? null : param.get("type").toString());
        // The whole param map is stored as JSON so that startTasks can rebuild it.
        task.setParam(JSON.toJSONString(param));
        task.setStatus(EnumStatusType.QUEUE.value);
        task.setSource(SOURCE_LOCAL);
        if (user != null) {
            task.setUserId(user.getId());
            // Prefers alisname and falls back to username when alisname is blank.
            task.setUserName(StrUtil.blankToDefault(user.getAlisname(), user.getUsername()));
        }
        task.setCreateTime(LocalDateTime.now());
        task.setUpdateTime(task.getCreateTime());
        return task;
    }

    private BaseTaskManage save(BaseTaskManage task) {
        // Every save stamps updateTime, including the first one.
        task.setUpdateTime(LocalDateTime.now());
        return newTransaction.execute(s -> repository.save(task));
    }

    private void run(BaseTaskManage task, Map param, SysUser user) {
        // Marked RUNNING and saved before work starts, so a crash leaves the row RUNNING for
        // startTasks to resume.
        task.setStatus(EnumStatusType.RUNNING.value);
        save(task);
        try {
            // Forwards only when isSwap is true, swap is enabled and the type is inner. The task
            // row, not the raw param, is written to a temp JSON file and uploaded. The early
            // return skips the final save, so the status stays RUNNING until callBack or callBack2
            // records the result.
            if (Boolean.TRUE.equals(toBoolean(param.get("isSwap"))) && Boolean.TRUE.equals(ConfigConstant.SwapConfig.enable)
                    && "inner".equals(ConfigConstant.SwapConfig.type)) {
                File file = FileUtil.file(FileUtil.getTmpDir(), "swap-" + task.getId() + ".json");
                FileUtil.writeUtf8String(JSON.toJSONString(task), file);
                swapUtil.httpUploadFile(file);
                return;
            }
            // classPath must name a class registered as a Spring bean.
            Object classPath = param.get("classPath");
            if (classPath == null || StrUtil.isBlank(classPath.toString())) {
                throw new RuntimeException("任务参数缺少执行类（classPath）！");
            }
            // Class.forName throws for an unknown name, and the catch turns that into FAILED.
            Object bean = SpringContextUtil.getBean(Class.forName(classPath.toString()));
            if (!(bean instanceof BaseTaskExecuteService)) {
                throw new RuntimeException("【" + classPath + "】不是任务执行类！");
            }
            ((BaseTaskExecuteService) bean).execute(param, user, task);
            task.setStatus(EnumStatusType.SUCCESS.value);
        } catch (Throwable e) {
            // Catches Throwable, so Errors also end as FAILED rather than leaving the row RUNNING.
            log.error("任务执行失败：" + task.getId(), e);
            task.setStatus(EnumStatusType.FAILED.value);
            // Falls back to the exception's class name when its message is blank.
            task.setMsg(StrUtil.blankToDefault(e.getMessage(), e.getClass().getName()));
        }
        // Writes the final SUCCESS or FAILED; on success msg holds whatever execute set on the
        // task.
        save(task);
    }

    private static Boolean toBoolean(Object value) {
        // Accepts Boolean or string values; anything other than true, in any case, gives false.
        return value == null ? null : Boolean.valueOf(value.toString());
    }

    private void finishSwap(String taskId, java.util.function.Supplier<InputStream> download) {
        // Looks up the task in a fresh transaction; an unknown id throws before any download
        // starts.
        BaseTaskManage task = queryInfo(taskId);
        if (task == null) {
            throw new RuntimeException("任务不存在！");
        }
        try (InputStream in = download.get()) {
            // A null stream from SwapUtil is turned into a failure.
            if (in == null) {
                throw new RuntimeException("内外网交换未返回结果文件！");
            }
            // The downloaded text, read as UTF-8, becomes the message that pollingResult returns.
            task.setMsg(IoUtil.read(in, StandardCharsets.UTF_8));
            task.setStatus(EnumStatusType.SUCCESS.value);
        } catch (Exception e) {
            // An exception from the download or the null check marks the task FAILED with that
            // exception's message.
            task.setMsg(e.getMessage());
            task.setStatus(EnumStatusType.FAILED.value);
        }
        save(task);
    }
}
