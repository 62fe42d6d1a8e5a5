/*
 * Spring component, created only when ministerial.scheduler.enabled is "true", whose cron-driven
 * jobs exchange index data through ZbsyncService for the administrative code in pcode. The two
 * region-wide jobs turn the first two characters of pcode into a prefix pattern and call the
 * service once per matching region. syncZbgx and cxggZbgx carry no schedule of their own; they
 * gather operation records with sync flag "0", turn them into a filter string for ZgckXmxxService,
 * and sync each matching project. Each job catches and logs its own exceptions, so a failure ends
 * only the current run.
 */
package com.garralin.zbph.schedual.scheduler;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKInputType;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKOutputType;
import com.garralin.zbph.biz.dao.zbkmanager.ZBKInputDetailRepository;
import com.garralin.zbph.biz.dao.zbkmanager.ZBKOperateDetailRepository;
import com.garralin.zbph.biz.dao.zbkmanager.ZBKOutputDetailRepository;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOperateDetail;
import com.garralin.zbph.biz.domain.zgck.ZgckXmxx;
import com.garralin.zbph.biz.service.zbsync.ZbsyncService;
import com.garralin.zbph.biz.service.zgck.ZgckXmxxService;
import com.garralin.zbph.sys.domain.Region;
import com.garralin.zbph.sys.service.RegionService;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 部省联动中指标、工程、图斑相关定时任务
 */
@EnableAsync
@Component
@ConditionalOnProperty(name = "ministerial.scheduler.enabled",havingValue = "true")
public class MinisterialScheduler {

    private static final Logger log = LoggerFactory.getLogger(MinisterialScheduler.class);
    /**
     * 项目行政编码
     */
    @Value("${ministerial.pcode}")
    private String pcode;

    /**
     * 不同步至部或省级的指标类型，逗号分隔
     */
    @Value("${project.zbsync.nonSync.zblx:}")
    private String zblxNonSync;

    @Autowired
    private RegionService regionService;
    @Autowired
    private ZbsyncService zbsyncService;
    @Autowired
    private ZBKOperateDetailRepository zbkOperateDetailRepository;
    @Autowired
    private ZBKInputDetailRepository zbkInputDetailRepository;
    @Autowired
    private ZBKOutputDetailRepository zbkOutputDetailRepository;
    @Autowired
    private ZgckXmxxService zgckXmxxService;

    /**
     * Cached split of zblxNonSync. It is null until getNonSyncZblxs is first called, and it stays
     * null when the property is blank or absent.
     */
    private List<String> nonSyncZblxs;

    /**
     * Splits the comma list on first use under a class-level lock, re-checking inside the lock so
     * only one thread builds it; for example, "A,B" gives [A, B]. A blank property skips
     * initialization and returns null, which callers treat as no exclusions through
     * CollectionUtils.
     */
    private List<String> getNonSyncZblxs() {
        if (CollectionUtils.isEmpty(nonSyncZblxs) && StringUtils.isNotBlank(zblxNonSync)) {
            synchronized (MinisterialScheduler.class) {
                if (CollectionUtils.isEmpty(nonSyncZblxs)) {
                    nonSyncZblxs = Arrays.asList(zblxNonSync.split(","));
                }
            }
        }
        return nonSyncZblxs;
    }

    /**
     * 5.2.1. 获取指标上限（当前年度）
     */
    @Scheduled(cron = "${ministerial.getZbsx.cron}")
    public void getZbsx(){
        log.info("执行5.2.1. 获取指标上限定时任务。。。。");
        JSONObject zbsx = null;
        try {
            // Requests the cap for the current calendar year, formatted as four digits.
            String zbnd = DateUtil.format(new Date(),"yyyy");
            zbsx = zbsyncService.getZbsx(pcode,zbnd);
        } catch (Exception e) {
            log.error("获取指标上限失败：{}",e);
            e.printStackTrace();
        }
        log.info("获取指标上限结果：{}", zbsx);
    }

    /**
     * 5.2.3. 基础指标库信息同步
     * 按省内各行政区逐一同步
     */
    @Scheduled(cron = "${ministerial.syncJczbk.cron}")
    public void syncJczbk() {
        log.info("执行5.2.3. 基础指标库信息同步定时任务。。。。");
        try {
            // A pcode such as 430000 yields "43%", so the region query covers every region whose
            // code starts with those two characters. A pcode shorter than two characters throws
            // here, and the exception is caught below.
            String code = pcode.substring(0,2) + "%";
            List<Region> regions = regionService.queryAllRegionByCode(code,null);
            // The try wraps the whole loop, so an exception for one region skips every region
            // after it in this run.
            for (Region region : regions) {
                JSONArray result = zbsyncService.syncJczbk(region.getCode());
                log.info(region.getName()+"同步基础指标库结果：{}", result);
            }
        } catch (Exception e) {
            log.error("执行5.2.2. 基础指标库信息同步定时任务失败：{}",e);
            e.printStackTrace();
        }
    }

    /**
     * 定时获取指标前地类插入到指标前地类表中
     */
    @Scheduled(cron = "${ministerial.addZbkQdl.cron}")
    public void addZbkQdl() {
        log.info("定时获取指标前地类插入到指标前地类表中");
        try {
            zbsyncService.insertZbkQdl();
        } catch (Exception e) {
            log.error("定时获取指标前地类插入到指标前地类表失败：{}",e);
            e.printStackTrace();
        }
    }

    /**
     * 5.2.6. 建设项目挂钩补充耕地指标信息（占补关系）挂钩
     * 同步未同步的挂钩出库操作对应的项目
     */
    public void syncZbgx() {
        log.info("执行5.2.6. 建设项目挂钩补充耕地指标信息（占补关系）挂钩定时任务。。。。");
        try {
            //未同步的建设项目挂钩出库操作
            List<ZBKOperateDetail> jgczmxs = zbkOperateDetailRepository
                    .findByCzlxAndSyncFlag(EnumZBKOutputType.JSXMGGCK.toValue(), "0");
            // Sync flag "0" picks outbound hook operations that are not yet synced; when there are
            // none, the run returns before any project query.
            if (CollectionUtils.isEmpty(jgczmxs)) {
                log.info("没有可执行挂钩同步的任务。。。。");
                return;
            }
            // Duplicate serial numbers collapse before joining, so L1, L2, L1 gives
            // "Q_f_cksid_S_IN=L1,L2". With excluded types A and B, the filter grows to
            // "Q_f_cksid_S_IN=L1,L2;Q_f_cklx_S_NOTIN=A,B".
            List<String> cklshs = jgczmxs.stream().map(ZBKOperateDetail::getLsh).distinct()
                    .collect(Collectors.toList());
            String cklsh = String.join(",", cklshs);
            String filterStr = "Q_f_cksid_S_IN=" + cklsh;
            // The getter call initializes nonSyncZblxs, which the next line reads directly, so
            // this check must come before that read.
            if (CollectionUtils.isNotEmpty(getNonSyncZblxs())) {
                // 排除不同步的指标类型
                filterStr = filterStr + ";Q_f_cklx_S_NOTIN=" + String.join(",",nonSyncZblxs);
            }
            //根据出库流水号获取项目信息
            List<ZgckXmxx> zgckXmxxes = zgckXmxxService.findByFilter(filterStr);
            // Each project is synced by its xmid; an exception from one project stops the loop and
            // leaves the later projects unsynced in this run.
            for (ZgckXmxx zgckXmxx : zgckXmxxes) {
                JSONObject result = zbsyncService.syncZbgx(zgckXmxx.getXmid());
                log.info(zgckXmxx.getXmmc()+"挂钩补充耕地指标信息（占补关系）挂钩结果：{}", result);
            }
        } catch (Exception e) {
            log.error("执行5.2.6. 建设项目挂钩补充耕地指标信息（占补关系）挂钩定时任务失败：{}",e);
            e.printStackTrace();
        }
    }

    /**
     * 5.2.7. 建设项目挂钩补充耕地指标信息（占补关系）解挂
     * 同步未同步的解挂入库操作对应的项目
     */
    public void cxggZbgx() {
        log.info("执行5.2.7. 建设项目挂钩补充耕地指标信息（占补关系）解挂定时任务。。。。");
        try {
            //未同步的解挂入库操作
            List<ZBKOperateDetail> jgczmxs = zbkOperateDetailRepository
                    .findByCzlxAndSyncFlag(EnumZBKInputType.FNJSZYGDJGRK.toValue(), "0");
            if (CollectionUtils.isEmpty(jgczmxs)) {
                log.info("没有可执行解挂同步的任务。。。。");
                return;
            }
            // gllsh links each unhook record to another operation record. The records found for
            // those values through findByLsh_2In supply the lsh values used as outbound ids, in
            // the same filter format as syncZbgx.
            List<String> gllshs = jgczmxs.stream().map(ZBKOperateDetail::getGllsh).distinct().collect(Collectors.toList());
            List<ZBKOperateDetail> ckMxdatas = zbkOperateDetailRepository.findByLsh_2In(gllshs);
            List<String> cksids = ckMxdatas.stream().map(ZBKOperateDetail::getLsh).distinct().collect(Collectors.toList());
            String cksidsStr = String.join(",", cksids);
            String filterStr = "Q_f_cksid_S_IN=" + cksidsStr;
            if (CollectionUtils.isNotEmpty(getNonSyncZblxs())) {
                // 排除不同步的指标类型
                filterStr = filterStr + ";Q_f_cklx_S_NOTIN=" + String.join(",",nonSyncZblxs);
            }
            List<ZgckXmxx> zgckXmxxes = zgckXmxxService.findByFilter(filterStr);
            // Same per-project loop as syncZbgx, but it calls the service's unhook sync.
            for (ZgckXmxx zgckXmxx : zgckXmxxes) {
                JSONObject result = zbsyncService.cxggZbgx(zgckXmxx.getXmid());
                log.info(zgckXmxx.getXmmc()+"挂钩补充耕地指标信息（占补关系）解挂结果：{}", result);
            }
        } catch (Exception e) {
            log.error("执行5.2.7. 建设项目挂钩补充耕地指标信息（占补关系）解挂定时任务。。。。失败：{}",e);
            e.printStackTrace();
        }
    }

    /**
     * 5.2.8. 建设项目挂钩补充耕地指标信息（占补关系）核销（省级获取）
     */
    @Scheduled(cron = "${ministerial.hxZbgx.cron}")
    public void hxZbgx() {
        log.info("执行5.2.8. 建设项目挂钩补充耕地指标信息（占补关系）核销（省级获取）定时任务。。。。");
        try {
            zbsyncService.hxZbgx(null);
        } catch (Exception e) {
            log.error("执行5.2.8. 建设项目挂钩补充耕地指标信息（占补关系）核销（省级获取）定时任务失败：{}",e);
            e.printStackTrace();
        }
    }

    /**
     * 5.2.9. 获取基础指标库数据(含各类指标)
     * 按省内各行政区逐一获取
     */
    @Scheduled(cron = "${ministerial.getAllzb.cron}")
    public void getAllzb() {
        log.info("执行5.2.9. 获取基础指标库数据(含各类指标)定时任务。。。。");
        try {
            // Uses the same two-character region prefix as syncJczbk, and, as there, one failing
            // region aborts the remaining ones.
            String code = pcode.substring(0,2) + "%";
            List<Region> regions = regionService.queryAllRegionByCode(code,null);
            for (Region region : regions) {
                JSONObject result = zbsyncService.getAllzb(region.getCode(),null);
                log.info(region.getName()+"获取基础指标库数据(含各类指标)结果：{}", result);
            }
        } catch (Exception e) {
            log.error("执行5.2.8. 获取基础指标库数据(含各类指标)定时任务失败：{}",e);
            e.printStackTrace();
        }
    }

    /**
     * 5.2.9. 获取部级操作指标操作明细
     */
    @Scheduled(cron = "${ministerial.getAllzbczmx.cron}")
    public void getAllzbczmx() {
        log.info("执行5.2.9. 获取部级操作指标操作明细定时任务。。。。");
        try {
            // Unlike the region jobs, this makes a single call for the whole pcode.
            JSONObject result = zbsyncService.getAllzbczmx(pcode,null);
            log.info(pcode+"获取基础指标库数据(含各类指标)结果：{}", result);
        } catch (Exception e) {
            log.error("执行5.2.9. 获取部级操作指标操作明细定时任务失败：{}",e);
            e.printStackTrace();
        }
    }
}
