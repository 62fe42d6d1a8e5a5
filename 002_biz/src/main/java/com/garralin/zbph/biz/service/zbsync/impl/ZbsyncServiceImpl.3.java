package com.garralin.zbph.biz.service.zbsync.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKInputType;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKType;
import com.garralin.zbph.biz.dao.zbkmanager.ZBKOperateDetailRepository;
import com.garralin.zbph.biz.dao.zbsync.JczbkSyncRepository;
import com.garralin.zbph.biz.dao.zbsync.QdlxxSyncRepository;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOperateDetail;
import com.garralin.zbph.biz.domain.zbktj.ZbkgltjGs;
import com.garralin.zbph.biz.domain.zbsync.JczbkSyncDetail;
import com.garralin.zbph.biz.domain.zbsync.QdlxxSyncDetail;
import com.garralin.zbph.biz.dto.zbsync.JczbkSyncParam;
import com.garralin.zbph.biz.dto.zbsync.ZbczmxSyncParam;
import com.garralin.zbph.biz.service.base.BaseTaskExecuteService;
import com.garralin.zbph.biz.service.zbktj.ZbkgltjGsService;
import com.garralin.zbph.biz.service.zbsync.ZbsyncService;
import com.garralin.zbph.sys.service.RegionService;
import com.google.common.collect.Lists;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ZbsyncServiceImpl implements ZbsyncService, BaseTaskExecuteService {

    private static final Logger log = LoggerFactory.getLogger(ZbsyncServiceImpl.class);

    @Value("${project.zbsync.jzfs:1}")
    protected String zbsyncJzfs;

    @Autowired
    private ZBKOperateDetailRepository zbkOperateDetailRepository;

    @Autowired
    private ZbkgltjGsService zbkgltjGsService;

    @Autowired
    private RegionService regionService;

    @Autowired
    private JczbkSyncRepository jczbkSyncRepository;

    @Autowired
    private QdlxxSyncRepository qdlxxSyncRepository;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public JSONArray syncJczbk(String xzqdm) {

        JSONArray resultArr = new JSONArray();
        // Any exception thrown below is caught and only logged, so callers never see it; they get
        // whatever responses resultArr already holds.
        try {
            log.info(xzqdm + ":5.2.3." + "基础指标库信息同步开始--");
            // 当前日期
            Date now = new Date();
            JczbkSyncParam jczbkSyncParam = new JczbkSyncParam();
            // 设置基础指标库同步上报参数
            setJczbkSyncSyzb(jczbkSyncParam, xzqdm, now);
            // 当前日期年份
            String zbnd = String.valueOf(DateUtil.year(now));
            jczbkSyncParam.setZbnd(zbnd);
            List<ZBKOperateDetail> czmxs = new ArrayList<>();
            // 获取入库数据
            List<String> rkZblxs = new ArrayList<>();
            rkZblxs.add(EnumZBKType.XFSRKBCGDZB.toValue());
            rkZblxs.add(EnumZBKType.FFGDZB.toValue());
            // 查找当前县数据部分操作明细入库记录
            List<ZBKOperateDetail> rkCzmxs = zbkOperateDetailRepository.findBySyncFlagAndDateBeforeAndZbxzqdmAndCzlxAndZblxIn("0", now, xzqdm,
                    EnumZBKInputType.ZBBBRK.toValue(), rkZblxs);
            // 非指标报备入库的操作明细
            List<ZBKOperateDetail> notRkCzmxs = zbkOperateDetailRepository.findBySyncFlagAndDateBeforeAndZbxzqdmAndCzlxNotIn("0", now, xzqdm
                    , Lists.newArrayList(EnumZBKInputType.ZBBBRK.toValue()));
            czmxs.addAll(rkCzmxs);
            czmxs.addAll(notRkCzmxs);

            // Records whose zblx isNonSync reports are dropped before anything is saved or sent.
            czmxs = czmxs.stream().filter(czmx -> !this.isNonSync(czmx.getZblx())).collect(Collectors.toList());

            if (CollectionUtils.isEmpty(czmxs)) {
                return JSON.parseArray("[{\"msg\":\"指标库没有变化，不请求基础指标库信息同步接口\"}]");
            }

            // 新建基础指标库同步结果记录
            JczbkSyncDetail jczbkSyncDetail = new JczbkSyncDetail();
            // Copied before setMxData is called, so the stored record carries the summary figures
            // but not the per-record details.
            BeanUtil.copyProperties(jczbkSyncParam, jczbkSyncDetail);
            jczbkSyncDetail.setId(UUID.randomUUID().toString());
            jczbkSyncDetail.setXzqmc(this.regionService.getFullXzqmc(xzqdm));
            jczbkSyncDetail.setSjjhsj(now);
            // The summary record is saved before any request is sent, so it exists even if every
            // request fails.
            jczbkSyncRepository.save(jczbkSyncDetail);
            // 将基础指标库同步状态改为处理中1
            czmxs.forEach(czmx -> czmx.setSyncFlag("1"));
            // Persisted as "1" before the requests go out; a record left at "1" is not matched by
            // the "0" queries above.
            this.zbkOperateDetailRepository.saveAll(czmxs);
            // 循环存储成功的
            List<ZBKOperateDetail> sucessSyncCzmxs = new ArrayList<>();
            // 循环存储失败的
            List<ZBKOperateDetail> failSyncCzmxs = new ArrayList<>();
            // 设置基础指标库同步参数以及保存成功的情况
            setCzmxForJczbkSync(jczbkSyncParam, czmxs, sucessSyncCzmxs, failSyncCzmxs, resultArr, xzqdm, now);
            List<ZBKOperateDetail> newSyncCzmxs = new ArrayList<>();
            // 保存成功的
            newSyncCzmxs.addAll(sucessSyncCzmxs);
            log.info(xzqdm + ":5.2.3." + "更新操作明细同步状态后保存成功的:sucessSyncCzmxs" + JSON.toJSONString(sucessSyncCzmxs));
            // 保存失败的
            newSyncCzmxs.addAll(failSyncCzmxs);
            log.info(xzqdm + ":5.2.3." + "更新操作明细同步状态后保存失败的:failSyncCzmxs" + JSON.toJSONString(failSyncCzmxs));
            // Successes end at "2" and failures at "3"; both lists share one save.
            zbkOperateDetailRepository.saveAll(newSyncCzmxs);
            log.info(xzqdm + ":5.2.3." + "更新操作明细同步状态后保存全部:newSyncCzmxs" + JSON.toJSONString(newSyncCzmxs));
            // The follow-up steps below receive only the records the remote side accepted.
            readZipForBxt(sucessSyncCzmxs);
            saveOrUpdateXm(sucessSyncCzmxs);
            setZbgxForJczbkSync(sucessSyncCzmxs);
            setCxggZbgxForJczbkSync(sucessSyncCzmxs);
            reduceLandZip(sucessSyncCzmxs);
        } catch (Exception e) {
            log.error(xzqdm + ":5.2.3." + "基础指标库信息同步接口异常--：" + e.getMessage());
            e.printStackTrace();
        }
        return resultArr;
    }

    /**
     * 设置基础指标库同步的上报参数
     */
    private void setJczbkSyncSyzb(JczbkSyncParam jczbkSyncParam, String xzqdm, Date now) {

        jczbkSyncParam.setXzqdm(xzqdm);
        jczbkSyncParam.setGxsj(now);
        jczbkSyncParam.setBz("");
        // 获取该行政区最新基准时点的基准指标
        String queryJzzbSql = "select base.* from tb_zbph_sync_jzzb base inner join (select f_xzqdm, max(f_jzsd) as f_jzsd from tb_zbph_sync_jzzb group by f_xzqdm) as t on base.f_xzqdm = t.f_xzqdm and base.f_jzsd = t.f_jzsd and base.f_xzqdm = ?";
        List<Map<String, Object>> jzzbList = this.jdbcTemplate.queryForList(queryJzzbSql, xzqdm);
        // With no baseline row at all, every reported figure is set to 0.0. With a baseline row
        // but no YCBKJZZB records, the three ycbk values are left unset here.
        if (jzzbList.size() > 0) {
            Map<String, Object> jzzb = jzzbList.get(0);
            List<String> gjjzZblxList = this.getBjZblxMap(EnumZBKType.YCBKJZZB.toValue());
            List<ZbkgltjGs> ggjzZbkgls = this.zbkgltjGsService.findByxzqdmAndzblxs(xzqdm, gjjzZblxList);
            double gjjzSygd = 0.0;
            double gjjzSyst = 0.0;
            double gjjzSycn = 0.0;
            if (ggjzZbkgls.size() > 0) {
                for (ZbkgltjGs gjjz : ggjzZbkgls) {
                    double oneGjjzSygd = 0.0;
                    double oneGjjzSdgd = 0.0;
                    // A null sy or sd part counts as 0, so a record with only one part still adds
                    // its value.
                    if (gjjz.getSygd() != null) {
                        oneGjjzSygd = gjjz.getSygd();
                    }
                    if (gjjz.getSdgd() != null) {
                        oneGjjzSdgd = gjjz.getSdgd();
                    }
                    gjjzSygd = gjjzSygd + (oneGjjzSygd + oneGjjzSdgd);
                    double oneGjjzSyst = 0.0;
                    double oneGjjzSdst = 0.0;
                    if (gjjz.getSyst() != null) {
                        oneGjjzSyst = gjjz.getSyst();
                    }
                    if (gjjz.getSdst() != null) {
                        oneGjjzSdst = gjjz.getSdst();
                    }
                    gjjzSyst = gjjzSyst + (oneGjjzSyst + oneGjjzSdst);

                    double oneGjjzSycn = 0.0;
                    double oneGjjzSdcn = 0.0;
                    if (gjjz.getSycn() != null) {
                        oneGjjzSycn = gjjz.getSycn();
                    }
                    if (gjjz.getSdcn() != null) {
                        oneGjjzSdcn = gjjz.getSdcn();
                    }
                    gjjzSycn = gjjzSycn + (oneGjjzSycn + oneGjjzSdcn);
                }
                // 保留四位小数
                gjjzSygd = Math.round(gjjzSygd * 10000.0) / 10000.0;
                jczbkSyncParam.setYcbkslzb(gjjzSygd);
                gjjzSyst = Math.round(gjjzSyst * 10000.0) / 10000.0;
                jczbkSyncParam.setYcbkstzb(gjjzSyst);
                gjjzSycn = Math.round(gjjzSycn * 10000.0) / 10000.0;
                jczbkSyncParam.setYcbklscn(gjjzSycn);
            }

            // The column value is read through toString, so any numeric JDBC type parses; a null
            // column is reported as 0.0.
            if (jzzb.get("f_ygjtcslzb") != null) {
                double ygjtcslzb = Double.valueOf(jzzb.get("f_ygjtcslzb").toString());
                ygjtcslzb = Math.round(ygjtcslzb * 10000.0) / 10000.0;
                jczbkSyncParam.setYgjtcslzb(ygjtcslzb);
            } else {
                jczbkSyncParam.setYgjtcslzb(0.0);
            }
            if (jzzb.get("f_ygjtcstzb") != null) {
                double ygjtcstzb = Double.valueOf(jzzb.get("f_ygjtcstzb").toString());
                ygjtcstzb = Math.round(ygjtcstzb * 10000.0) / 10000.0;
                jczbkSyncParam.setYgjtcstzb(ygjtcstzb);
            } else {
                jczbkSyncParam.setYgjtcstzb(0.0);
            }
            if (jzzb.get("f_ygjtclscn") != null) {
                double ygjtclscn = Double.valueOf(jzzb.get("f_ygjtclscn").toString());
                ygjtclscn = Math.round(ygjtclscn * 10000.0) / 10000.0;
                jczbkSyncParam.setYgjtclscn(ygjtclscn);
            } else {
                jczbkSyncParam.setYgjtclscn(0.0);
            }
            if (jzzb.get("f_cnslzb") != null) {
                double cnslzb = Double.valueOf(jzzb.get("f_cnslzb").toString());
                cnslzb = Math.round(cnslzb * 10000.0) / 10000.0;
                jczbkSyncParam.setCnslzb(cnslzb);
            } else {
                jczbkSyncParam.setCnslzb(0.0);
            }
            if (jzzb.get("f_cnstzb") != null) {
                double cnstzb = Double.valueOf(jzzb.get("f_cnstzb").toString());
                cnstzb = Math.round(cnstzb * 10000.0) / 10000.0;
                jczbkSyncParam.setCnstzb(cnstzb);
            } else {
                jczbkSyncParam.setCnstzb(0.0);
            }
            if (jzzb.get("f_cnlscn") != null) {
                double cnlscn = Double.valueOf(jzzb.get("f_cnlscn").toString());
                cnlscn = Math.round(cnlscn * 10000.0) / 10000.0;
                jczbkSyncParam.setCnlscn(cnlscn);
            } else {
                jczbkSyncParam.setCnlscn(0.0);
            }
            if (jzzb.get("f_qzslzb") != null) {
                double qzslzb = Double.valueOf(jzzb.get("f_qzslzb").toString());
                qzslzb = Math.round(qzslzb * 10000.0) / 10000.0;
                jczbkSyncParam.setQzslzb(qzslzb);
            } else {
                jczbkSyncParam.setQzslzb(0.0);
            }
            if (jzzb.get("f_qzstzb") != null) {
                double qzstzb = Double.valueOf(jzzb.get("f_qzstzb").toString());
                qzstzb = Math.round(qzstzb * 10000.0) / 10000.0;
                jczbkSyncParam.setQzstzb(qzstzb);
            } else {
                jczbkSyncParam.setQzstzb(0.0);
            }
            if (jzzb.get("f_qzlscn") != null) {
                double qzlscn = Double.valueOf(jzzb.get("f_qzlscn").toString());
                qzlscn = Math.round(qzlscn * 10000.0) / 10000.0;
                jczbkSyncParam.setQzlscn(qzlscn);
            } else {
                jczbkSyncParam.setQzlscn(0.0);
            }
        } else {
            jczbkSyncParam.setYcbkslzb(0.0);
            jczbkSyncParam.setYcbkstzb(0.0);
            jczbkSyncParam.setYcbklscn(0.0);
            jczbkSyncParam.setYgjtcslzb(0.0);
            jczbkSyncParam.setYgjtcstzb(0.0);
            jczbkSyncParam.setYgjtclscn(0.0);
            jczbkSyncParam.setCnslzb(0.0);
            jczbkSyncParam.setCnstzb(0.0);
            jczbkSyncParam.setCnlscn(0.0);
            jczbkSyncParam.setQzslzb(0.0);
            jczbkSyncParam.setQzstzb(0.0);
            jczbkSyncParam.setQzlscn(0.0);
        }
        // 下发的入库指标
        double xrkbcgdzb = 0.0;
        List<String> xfsrkZblxList = this.getBjZblxMap(EnumZBKType.XFSRKBCGDZB.toValue());
        List<ZbkgltjGs> xfsrkbcgdZbkgls = this.zbkgltjGsService.findByxzqdmAndzblxs(xzqdm, xfsrkZblxList);
        if (xfsrkbcgdZbkgls.size() > 0) {
            for (ZbkgltjGs xzb : xfsrkbcgdZbkgls) {
                // Unlike the figures above, this sum is passed on without rounding.
                double xzbSygd = xzb.getSygd() != null ? xzb.getSygd() : 0.0;
                double xzbSdgd = xzb.getSdgd() != null ? xzb.getSdgd() : 0.0;
                xrkbcgdzb = xrkbcgdzb + (xzbSygd + xzbSdgd);
            }
        }
        // 县入库补充耕地指标
        jczbkSyncParam.setXrkbcgdzb(xrkbcgdzb);
        jczbkSyncParam.setJzfs(this.zbsyncJzfs);
    }

    /**
     * 设置基础指标库的同步信息
     */
    protected void setCzmxForJczbkSync(JczbkSyncParam jczbkSyncParam, List<ZBKOperateDetail> czmxs,
                                       List<ZBKOperateDetail> sucessSyncCzmxs, List<ZBKOperateDetail> failSyncCzmxs,
                                       JSONArray resultArr, String xzqdm, Date now) {
        // One request is sent per record. setMxData replaces the detail list each time, so every
        // request carries exactly one detail on the shared summary parameters.
        for (ZBKOperateDetail czmx : czmxs) {
            List<QdlxxSyncDetail> qdlxxSyncDetails = new ArrayList<>();
            ZbczmxSyncParam mxparam = new ZbczmxSyncParam();
            mxparam.setLsh(czmx.getLsh_2());
            // 操作类型
            mxparam.setCzlx(czmx.getCzlx());
            // 指标行政区
            mxparam.setCbzbxzqdm(czmx.getZbxzqdm());
            // 操作行政区
            mxparam.setCzxzqdm(czmx.getCzxzqdm());
            mxparam.setZblx(this.getBjZblx(czmx.getZblx()));
            mxparam.setZbgm(czmx.getGdmj());
            mxparam.setStgm(czmx.getStmj());
            mxparam.setLscn(czmx.getCnzb());
            // An empty or null zy is replaced with a fixed placeholder, so the field is never sent
            // blank.
            if (null != czmx.getZy() && czmx.getZy().length() > 0) {
                mxparam.setZy(czmx.getZy());
            } else {
                mxparam.setZy("摘要未填写");
            }
            mxparam.setCzrq(czmx.getDate());
            mxparam.setCzr(czmx.getUsername());
            if (StringUtils.isNotBlank(czmx.getGllsh())) {
                mxparam.setGllsh(czmx.getGllsh());
            }
            // 调剂入库时关联流水号取对应的出库流水号
            if (EnumZBKInputType.SNKXTJRK.toValue().equals(czmx.getCzlx())
                    || EnumZBKInputType.SNKSTJRK.toValue().equals(czmx.getCzlx())
                    || EnumZBKInputType.KSTJRK.toValue().equals(czmx.getCzlx())) {
                String hzrklsh = czmx.getLsh();
                String hzcklshBj = this.getHzcklshBjByHzrklsh(hzrklsh);
                mxparam.setGllsh(hzcklshBj);
            }
            // For XFSRKBCGDZB only the cultivated-land area is reported; stgm and lscn are sent as
            // 0.0.
            if (EnumZBKType.XFSRKBCGDZB.toValue().equals(this.getBjZblx(czmx.getZblx()))) {
                mxparam.setStgm(0.0);
                mxparam.setLscn(0.0);
            }
            setBcgddlmx(czmx, now, qdlxxSyncDetails, mxparam);
            // 设置耕地确认单号
            setBcgdqrdh(czmx, mxparam);
            jczbkSyncParam.setMxData(Lists.newArrayList(mxparam));
            log.debug(xzqdm + ":5.2.2. " + "基础指标库信息同步发送请求：" + JSON.toJSON(jczbkSyncParam));
            // 向接口发送信息并且处理

            JSONObject result = this.createHttp((JSONObject) JSON.toJSON(jczbkSyncParam), "/index/syncJczbkXfs");
            // Only code 10000 counts as success; any other code marks the record "3" and leaves
            // its qdlxx details unsaved.
            if (10000 == result.getInteger("code")) {
                czmx.setSyncFlag("2");
                czmx.setSyncTime(new Date());
                sucessSyncCzmxs.add(czmx);
                // qdlxx details collected by setBcgddlmx are stored only after the remote side has
                // accepted the record.
                if (CollectionUtils.isNotEmpty(qdlxxSyncDetails)) {
                    qdlxxSyncRepository.saveAll(qdlxxSyncDetails);
                }
            } else {
                czmx.setSyncTime(new Date());
                czmx.setSyncFlag("3");
                failSyncCzmxs.add(czmx);
            }
            // Every response, success or not, is returned to the caller in the same order as the
            // records.
            resultArr.add(result);
        }
    }

}
