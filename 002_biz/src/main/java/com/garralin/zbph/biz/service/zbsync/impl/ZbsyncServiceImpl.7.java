package com.garralin.zbph.biz.service.zbsync.impl;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.biz.constant.base.EnumLshType;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKType;
import com.garralin.zbph.biz.dao.zbkmanager.ZBKBaseDetailRepository;
import com.garralin.zbph.biz.dao.zbkmanager.ZBKOperateDetailRepository;
import com.garralin.zbph.biz.dao.zbsync.ZbczmxSyncRepository;
import com.garralin.zbph.biz.dao.zbtj.ZbdjMxRepository;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKBaseDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKInputDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOperateDetail;
import com.garralin.zbph.biz.domain.zbsync.ZbczmxSyncDetail;
import com.garralin.zbph.biz.domain.zbtj.Zbdj;
import com.garralin.zbph.biz.domain.zbtj.ZbdjMx;
import com.garralin.zbph.biz.domain.zgck.ZgckXmxx;
import com.garralin.zbph.biz.dto.zbsync.ZbgxCxggParam;
import com.garralin.zbph.biz.dto.zbsync.ZbgxSyncParam;
import com.garralin.zbph.biz.service.base.BaseLshService;
import com.garralin.zbph.biz.service.base.BaseTaskExecuteService;
import com.garralin.zbph.biz.service.zbkhandler.ZbkFreezeHandler;
import com.garralin.zbph.biz.service.zbsync.ZbsyncService;
import com.garralin.zbph.biz.service.zbtj.dj.ZbdjService;
import com.garralin.zbph.biz.service.zgck.ZgckXmxxService;
import com.garralin.zbph.sys.domain.SysUser;
import com.google.common.collect.Lists;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ZbsyncServiceImpl implements ZbsyncService, BaseTaskExecuteService {

    private static final Logger log = LoggerFactory.getLogger(ZbsyncServiceImpl.class);

    @Value("${project.zbsync.nonSync.xzqdm}")
    protected String defaultXzqdm;

    @Autowired
    private BaseLshService baseSidService;

    @Autowired
    private ZBKOperateDetailRepository zbkOperateDetailRepository;

    @Autowired
    private ZgckXmxxService zgckXmxxService;

    @Autowired
    private ZBKBaseDetailRepository zbkBaseDetailRepository;

    @Autowired
    private ZbczmxSyncRepository zbczmxSyncRepository;

    @Autowired
    private ZbdjService zbdjService;

    @Autowired
    private ZbdjMxRepository zbdjMxRepository;

    @Autowired
    private ZbkFreezeHandler zbkFreezeHandler;

    private void setXmXzqdmForZbgx(ZbgxSyncParam zbgxSyncParam, String xmXzqdm) {
        zbgxSyncParam.setSheng(defaultXzqdm);
        if (xmXzqdm != null && xmXzqdm.length() == 6) {
            // A six-character code is a single county, and its city is the first four characters
            // plus "00", e.g. "410105" gives shi "410100".
            zbgxSyncParam.setShi(xmXzqdm.substring(0, 4) + "00");
            zbgxSyncParam.setXian(xmXzqdm);
        } else {
            // Otherwise the value is a list, with or without brackets, e.g. "[410105, 410106,
            // 420101]" gives xian "410105,410106,420101" and shi "410100,420100".
            if (xmXzqdm.startsWith("[") && xmXzqdm.endsWith("]")) {
                xmXzqdm = xmXzqdm.substring(1, xmXzqdm.length() - 1);
            }
            String[] xianArr = xmXzqdm.split(",");
            String xian = Arrays.stream(xianArr)
                    .map(String::trim)
                    .collect(Collectors.joining(","));
            zbgxSyncParam.setXian(xian);

            if (xianArr.length > 0) {
                List<String> shiList = new ArrayList<>();
                for (String s : xianArr) {
                    // Every entry needs at least four characters after trimming, or substring
                    // throws.
                    shiList.add(s.trim().substring(0, 4) + "00");
                }
                // Counties of the same city would repeat the city code, so duplicates are dropped
                // while the first-seen order is kept.
                shiList = shiList.stream()
                        .distinct()
                        .collect(Collectors.toList());
                String shi = String.join(",", shiList);
                zbgxSyncParam.setShi(shi);
            }
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public JSONObject cxggZbgx(String xmid) {
        log.info("cxggZbgx获取项目信息xmid：" + xmid);
        if (StringUtils.isEmpty(xmid)) {
            throw new IllegalArgumentException("项目ID不能为空");
        }
        ZgckXmxx zgckXmxx = zgckXmxxService.findById(xmid);
        log.info("cxggZbgx获取项目信息zgckXmxx：" + zgckXmxx);
        // An unknown project and a non-synced cklx both return null, not an error response.
        if (Objects.isNull(zgckXmxx)) {
            return null;
        }
        if (this.isNonSync(zgckXmxx.getCklx())) {
            log.info("cxggZbgx获取项目信息zgckXmxx：" + zgckXmxx.toString() + ";指标类型不需要同步");
            return null;
        }
        ZbgxCxggParam cxggParam = new ZbgxCxggParam();
        log.info("cxggZbgx获取项目信息getBcgdxxqrdh：" + zgckXmxx.getBcgdxxqrdh());
        // The number is sent without the BCGDXXQRD serial prefix.
        cxggParam.setBcgdqrdbh(zgckXmxx.getBcgdxxqrdh().replace(EnumLshType.BCGDXXQRD.toValue(), ""));
        // A missing unhook note is sent as an empty string instead of null.
        if (zgckXmxx.getUnhookInfo() != null) {
            cxggParam.setBz(zgckXmxx.getUnhookInfo());
        } else {
            cxggParam.setBz("");
        }
        log.debug(xmid + "：5.2.7. 建设项目挂钩补充耕地指标信息（占补关系）解挂请求参数：" + JSON.toJSONString(cxggParam));
        JSONObject result = this.createHttp((JSONObject) JSON.toJSON(cxggParam), "/index/cxggZbgx");

        if (10000 == result.getInteger("code").intValue()) {
        }
        return result;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void hxZbgx(String xmid) {
        try {
            List<ZgckXmxx> zgckXmxxes = new ArrayList<ZgckXmxx>();
            if (StringUtils.isEmpty(xmid)) {
                // With no xmid this becomes a batch run over projects in state p51 that are
                // neither verified nor unhooked.
                zgckXmxxes = zgckXmxxService.findByFilter("Q_f_processstate_S_EQ=p51;Q_f_verification_N_EQ=0;Q_f_unhook_N_EQ=0");
            } else {
                ZgckXmxx zgckXmxx = zgckXmxxService.findById(xmid);
                zgckXmxxes.add(zgckXmxx);
            }
            log.info(xmid + "：5.2.8. 建设项目挂钩补充耕地指标信息（占补关系）核销（省级获取）项目列表：" + JSON.toJSONString(zgckXmxxes));
            //过滤不需要同步的项目
            zgckXmxxes = zgckXmxxes.stream().filter(item -> !this.isNonSync(item.getCklx())).collect(Collectors.toList());
            log.info(xmid + "：5.2.8. 建设项目挂钩补充耕地指标信息（占补关系）核销（省级获取）过滤后的项目列表：" + JSON.toJSONString(zgckXmxxes));
            for (ZgckXmxx xmxx : zgckXmxxes) {
                JSONObject param = new JSONObject();
                // Projects without a confirmation number cannot be queried and are skipped.
                if (StringUtils.isEmpty(xmxx.getBcgdxxqrdh())) continue;
                param.put("bcgdqrdbh", xmxx.getBcgdxxqrdh().replace(EnumLshType.BCGDXXQRD.toValue(), ""));
                log.info(xmid + "：5.2.8. 建设项目挂钩补充耕地指标信息（占补关系）核销（省级获取）请求参数：" + param);
                JSONObject result = this.createHttp(param, "/index/hxZbgx");
                log.info(xmid + "：5.2.8. 建设项目挂钩补充耕地指标信息（占补关系）核销（省级获取）结果1：" + result);
                if (result.getInteger("code").intValue() == 10000) {
                    JSONObject data = result.getJSONObject("data");
                    //核销状态：是/否
                    if ("是".equals(data.getString("hxbs"))) {
                        log.info(xmid + "：5.2.8. 建设项目挂钩补充耕地指标信息（占补关系）核销（省级获取）结果2：" + data);
                        xmxx.setVerification(1);
                        xmxx.setVerificationTime(data.getString("hxsj"));
                        xmxx.setApprovalOffice(data.getString("pzjg"));
                        xmxx.setApprovalTime(data.getString("jsxm_pzsj"));
                        xmxx.setDzjgh(data.getString("jsxmbh"));
                        data.getString("pzwh");

                        log.info(xmid + "：5.2.8. 建设项目挂钩补充耕地指标信息（占补关系）核销（省级获取）保存项目信息：" + xmxx.toString());
                        zgckXmxxService.saveOrUpdate(xmxx, null);
                        log.info(xmid + "：5.2.8. 建设项目挂钩补充耕地指标信息（占补关系）核销（省级获取）保存项目信息成功");
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so the caller never sees a failure. The catch
            // wraps the whole loop, so one failing project also stops the projects after it.
            log.info(xmid + "：5.2.7. 建设项目挂钩补充耕地指标信息（占补关系）核销（省级获取）异常：" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public JSONObject getAllzb(String xzqdm, String zbnd) {
        JSONObject paramJson = new JSONObject();
        // A blank year defaults to the current year.
        if (StringUtils.isBlank(zbnd)) {
            LocalDate currentDate = LocalDate.now();

            if (currentDate != null) {
                zbnd = String.valueOf(currentDate.getYear());
            } else {
                zbnd = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
            }
        }
        paramJson.put("xzqdm", xzqdm);
        paramJson.put("zbnd", zbnd);

        JSONObject info = this.createHttp(paramJson, "/index/getAllzb");
        // Each successful call saves a new row with a fresh id and updatetime instead of
        // overwriting an earlier one.
        if (info.getInteger("code").intValue() == 10000) {
            ZBKBaseDetail zbkBaseDetail = info.getJSONObject("data").toJavaObject(ZBKBaseDetail.class);
            zbkBaseDetail.setId(UUID.randomUUID().toString());
            zbkBaseDetail.setUpdatetime(new Date());
            zbkBaseDetailRepository.save(zbkBaseDetail);
        }
        return info;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public JSONObject getAllzbczmx(String xzqdm, String zbnd) {
        JSONObject result = new JSONObject();
        try {
            if (StringUtils.isBlank(zbnd)) {
                zbnd = DateUtil.format(new Date(), "yyyy");
            }
            // Incremental fetch: the last sync time is sent as startTime. When there is none,
            // startTime is omitted.
            Date date = zbczmxSyncRepository.queryLastSyncTime();
            JSONObject paramJson = new JSONObject();
            paramJson.put("xzqdm", xzqdm);
            paramJson.put("zbnd", zbnd);
            if (date != null) {
                paramJson.put("startTime", DateUtil.format(date, "yyyy-MM-dd HH:mm:ss"));
            }
            result = this.createHttp(paramJson, "/index/getAllzbczmx");
            // A null or non-10000 response is returned as is and nothing is stored.
            if (Objects.isNull(result) || result.getInteger("code").intValue() != 10000) {
                return result;
            }
            JSONArray data = result.getJSONArray("data");
            Date now = new Date();

            List<ZbczmxSyncDetail> detailList = data.stream()
                    .map(item -> {
                        JSONObject mxData = (JSONObject) item;
                        return mxData.toJavaObject(ZbczmxSyncDetail.class);
                    })
                    .peek(item -> {
                        // Local ids are 32-character UUIDs without dashes. They are separate from
                        // the "id" field in the payload.
                        item.setId(UUID.randomUUID().toString().replace("-", ""));
                        item.setCzzt(0);
                        // All records of one batch share a single sync timestamp.
                        item.setSyncTime(now);
                    })
                    .sorted(Comparator.comparing(ZbczmxSyncDetail::getCzrq))
                    .collect(Collectors.toList());
            zbczmxSyncRepository.saveAll(detailList);

            // The ids come from the raw payload's "id" field in response order, not from the
            // generated ids or the sorted list.
            String ids = data.stream().map(item -> {
                JSONObject mxData = (JSONObject) item;
                return mxData.getString("id");
            }).collect(Collectors.joining(","));
            // 处理同步的操作明细
            zbczmxSubmit(ids);
        } catch (Exception e) {
            // On failure the last value of result is returned. That may be a successful HTTP
            // response even though storing or processing it failed.
            log.error("5.2.10. 获取部级操作明细异常：" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 释放关联的指标冻结，并将释放产生的操作明细关联到部级操作明细
     */
    private void zbkBjDjCxMxSync(ZbczmxSyncDetail czmx) {
        List<ZBKOperateDetail> djOperates = zbkOperateDetailRepository.findByGllsh(czmx.getGllsh());
        List<String> djlsh = djOperates.stream().map(ZBKOperateDetail::getLsh).collect(Collectors.toList());
        List<Zbdj> zbdjs = zbdjService.findByFilter("Q_f_djlsh_S_EQ=" + djlsh);
        for (Zbdj zbdj : zbdjs) {
            //释放冻结的指标
            zbkFreezeHandler.revert(zbdj, null);
            // The operation details produced by the release are found by its jdlsh and linked to
            // the ministry record's lsh.
            List<ZBKOperateDetail> zbkCzmxs = zbkOperateDetailRepository.findByLsh(zbdj.getJdlsh());
            zbkCzmxs.forEach(item -> item.setGllsh(czmx.getLsh()));
            zbkOperateDetailRepository.saveAll(zbkCzmxs);
        }
    }

    /**
     * 按部级操作明细在本地登记并冻结指标，并将冻结产生的操作明细关联到部级操作明细
     */
    private void zbkBjDjMxSync(ZbczmxSyncDetail czmx, ZBKInputDetail rkzb) {
        Zbdj zbdj = new Zbdj();
        zbdj.setZBXzqmc(czmx.getCbzbxzqmc());
        zbdj.setZBXzqdm(czmx.getCbzbxzqdm());
        // Registration level, state and type are fixed to "1" for records created from ministry
        // data.
        zbdj.setDjjb("1");
        // The year and both dates come from the ministry operation date, not from the current
        // time.
        zbdj.setDjnf(DateUtil.format(czmx.getCzrq(), "yyyy"));
        zbdj.setZbgm(czmx.getZbgm());
        zbdj.setStgm(czmx.getStgm());
        zbdj.setBz(czmx.getZy());
        zbdj.setUserName(czmx.getCzr());
        zbdj.setCreateDate(DateUtil.format(czmx.getCzrq(), "yyyy-MM-dd HH:mm:ss"));
        zbdj.setState("1");
        zbdj.setUpdateDate(DateUtil.format(czmx.getCzrq(), "yyyy-MM-dd HH:mm:ss"));
        zbdj.setXmbh(baseSidService.generateLsh(czmx.getCbzbxzqdm(), EnumLshType.ZBDJ));
        zbdj.setXzqdm(czmx.getCzxzqdm());
        zbdj.setXzqmc(czmx.getCzxzqmc());
        // Ministry type "02" is stored as the YCBKJZZB type. Any other type is stored unchanged.
        zbdj.setZblx("02".equals(czmx.getZblx()) ? EnumZBKType.YCBKJZZB.toValue() : czmx.getZblx());
        zbdj.setDjlx("1");
        zbdj.setLscn(0.0);
        zbdjService.saveOrUpdate(zbdj, null);

        ZbdjMx zbdjMx = new ZbdjMx();
        zbdjMx.setId(UUID.randomUUID().toString().replace("-", ""));
        // The xmid is read only after zbdj has been saved, so this must stay after saveOrUpdate.
        zbdjMx.setXmid(zbdj.getXmid());
        zbdjMx.setXmmc(rkzb.getXmmc());
        zbdjMx.setXmbh(rkzb.getXmbh());
        zbdjMx.setDjzbgm(czmx.getZbgm());
        zbdjMx.setDjstgm(czmx.getStgm());
        zbdjMx.setXmzbgm(rkzb.getGdmj());
        zbdjMx.setXmstgm(rkzb.getStmj());
        zbdjMx.setXzqdm(rkzb.getZbxzqdm());
        zbdjMx.setXzqmc(rkzb.getZbxzqmc());
        zbdjMxRepository.save(zbdjMx);

        SysUser sysUser = getTempSysUser(czmx);
        zbkFreezeHandler.freeze(zbdj, Lists.newArrayList(zbdjMx), sysUser);
        // This lookup must follow the freeze, because it collects the operation details that
        // freezing produced under zbdj's djlsh.
        List<ZBKOperateDetail> zbkCzmxs = zbkOperateDetailRepository.findByLsh(zbdj.getDjlsh());
        zbkCzmxs.forEach(item -> item.setGllsh(czmx.getLsh()));
        zbkOperateDetailRepository.saveAll(zbkCzmxs);
    }

}
