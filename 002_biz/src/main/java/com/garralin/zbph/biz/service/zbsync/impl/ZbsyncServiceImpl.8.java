package com.garralin.zbph.biz.service.zbsync.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.DateUtil;
import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.biz.constant.base.EnumLshType;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKInputMethod;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKInputType;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKType;
import com.garralin.zbph.biz.dao.zbkmanager.ZBKOperateDetailRepository;
import com.garralin.zbph.biz.dao.zbtj.ZbhjMxRepository;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKInputDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOperateDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOutputDetail;
import com.garralin.zbph.biz.domain.zbsync.ZbczmxSyncDetail;
import com.garralin.zbph.biz.domain.zbtj.Zbhj;
import com.garralin.zbph.biz.domain.zbtj.ZbhjMx;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKInputDTO;
import com.garralin.zbph.biz.service.base.BaseLshService;
import com.garralin.zbph.biz.service.base.BaseTaskExecuteService;
import com.garralin.zbph.biz.service.zbkhandler.ZbkSubtractionHandler;
import com.garralin.zbph.biz.service.zbkmanager.ZBKManagerService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKOutputDetailService;
import com.garralin.zbph.biz.service.zbsync.ZbsyncService;
import com.garralin.zbph.biz.service.zbtj.hj.ZbhjService;
import com.garralin.zbph.sys.domain.Region;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.service.RegionService;
import com.google.common.collect.Lists;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ZbsyncServiceImpl implements ZbsyncService, BaseTaskExecuteService {

    private static final Logger log = LoggerFactory.getLogger(ZbsyncServiceImpl.class);

    @Autowired
    private ZBKManagerService zbkManagerService;

    @Autowired
    private BaseLshService baseSidService;

    @Autowired
    private ZBKOperateDetailRepository zbkOperateDetailRepository;

    @Autowired
    private ZBKOutputDetailService zbkOutputDetailService;

    @Autowired
    private RegionService regionService;

    @Autowired
    private ZbhjService zbhjService;

    @Autowired
    private ZbhjMxRepository zbhjMxRepository;

    @Autowired
    private ZbkSubtractionHandler zbkSubtractionHandler;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * 回退关联的核减记录，并将待处理流水关联到当前操作明细
     */
    private void zbkBjHjCxtMxSync(ZbczmxSyncDetail czmx) {
        // Operation details that point back to this record through gllsh. The list is empty when
        // none do, and then nothing is reverted.
        List<ZBKOperateDetail> hjCzmxs = zbkOperateDetailRepository.findByGllsh(czmx.getGllsh());
        List<String> hjLshs = hjCzmxs.stream().map(ZBKOperateDetail::getLsh).collect(Collectors.toList());
        List<ZBKOutputDetail> hjCkmxs = hjLshs.stream().map(lsh -> zbkOutputDetailService.findListBySid(lsh)).flatMap(Collection::stream).collect(Collectors.toList());
        List<String> hjXmids = hjCkmxs.stream().map(ZBKOutputDetail::getXmbh).collect(Collectors.toList());
        // 逐条回退核减
        List<Zbhj> zbhjs = zbhjService.findByFilter("Q_f_id_S_IN=" + hjXmids);
        for (Zbhj zbhj : zbhjs) {
            // Each matching Zbhj is reverted on its own, with no user passed.
            zbkSubtractionHandler.revert(zbhj, null);

            String hjcxLsh = "待产品修改";
            List<ZBKOperateDetail> hjcxMxData = zbkOperateDetailRepository.findByLsh(hjcxLsh);
            hjcxMxData.forEach(item -> item.setGllsh(czmx.getLsh()));
            zbkOperateDetailRepository.saveAll(hjcxMxData);
        }
    }

    /**
     * 本级生成核减记录并核减指标，将待处理流水关联到当前操作明细
     */
    private void zbkBjHjMxSync(ZbczmxSyncDetail czmx, ZBKInputDetail rkzb) {
        // One formatted timestamp is used for both createDate and updateDate.
        String czrq = DateUtil.format(czmx.getCzrq(), "yyyy-MM-dd HH:mm:ss");
        Zbhj zbhj = new Zbhj();
        zbhj.setZbxzqmc(czmx.getCbzbxzqmc());
        zbhj.setZbxzqdm(czmx.getCbzbxzqdm());
        zbhj.setCzlx("03");
        zbhj.setCklx("");
        zbhj.setZbgm(czmx.getZbgm());
        zbhj.setStgm(czmx.getStgm());
        zbhj.setLscn(0.0);
        zbhj.setBz(czmx.getZy());
        zbhj.setUserName(czmx.getCzr());
        zbhj.setCreateDate(czrq);
        zbhj.setProcessId(czmx.getLsh());
        zbhj.setProcessStateStr("已完成核减");
        zbhj.setProcessState("p51");
        zbhj.setProcessGroup("HJ");
        // The xmbh sequence is drawn under the indicator region (cbzbxzqdm), not the operating
        // region.
        zbhj.setXmbh(baseSidService.generateLsh(czmx.getCbzbxzqdm(), EnumLshType.ZBHJ));
        zbhj.setXzqdm(czmx.getCzxzqdm());
        zbhj.setXzqmc(czmx.getCzxzqmc());
        zbhj.setUpdateDate(czrq);
        // Must run before the detail is built, because xmid is read back from zbhj afterwards and
        // nothing above sets it.
        zbhjService.saveOrUpdate(zbhj, null);

        ZbhjMx zbhjMx = new ZbhjMx();
        // The id is a UUID with hyphens removed, which gives 32 hex characters.
        zbhjMx.setId(UUID.randomUUID().toString().replace("-", ""));
        zbhjMx.setHjzbgm(czmx.getZbgm());
        zbhjMx.setHjstgm(czmx.getStgm());
        // This detail carries only the subtracted amounts, so the input figures are zero.
        zbhjMx.setRkzbgm(0.0);
        zbhjMx.setRkstgm(0.0);
        zbhjMx.setXmid(zbhj.getXmid());
        // Ties the subtraction to the given input record.
        zbhjMx.setZbid(rkzb.getId());
        zbhjMxRepository.save(zbhjMx);

        // The subtraction runs as a transient user built from the operation record, with an empty
        // id.
        SysUser sysUser = getTempSysUser(czmx);
        // 本级直接核减
        zbkSubtractionHandler.subtraction(Lists.newArrayList(zbhjMx), zbhj, sysUser);

        String hjlsh = "待产品完善";
        List<ZBKOperateDetail> zbkCzmxs = zbkOperateDetailRepository.findByLsh(hjlsh);
        zbkCzmxs.forEach(item -> item.setGllsh(czmx.getLsh()));
        zbkOperateDetailRepository.saveAll(zbkCzmxs);
    }


    /**
     * Builds an unsaved user from the operator name and region on the operation record, for
     * handler calls that need a SysUser.
     */
    private SysUser getTempSysUser(ZbczmxSyncDetail czmx) {
        SysUser sysUser = new SysUser();
        sysUser.setId("");
        sysUser.setUsername(czmx.getCzr());
        sysUser.setXzqdm(czmx.getCzxzqdm());
        sysUser.setFullXzqmc(czmx.getCzxzqmc());
        return sysUser;
    }


    /**
     * 更新指标下发
     */
    @Override
    public JSONObject updateIndicatorIssuance(String xzqdm, String zbnd) {
        JSONObject param = new JSONObject();
        param.put("xzqdm", xzqdm);
        param.put("zbnd", zbnd);
        return createHttp(param, "/index/updateIndicatorIssuance");
    }

    /**
     * 获取历史明细
     */
    @Override
    public JSONObject getHistoryDetails(String xzqdm) {
        JSONObject param = new JSONObject();
        param.put("xzqdm", xzqdm);
        return createHttp(param, "/index/getHistoryDetails");
    }

    /**
     * 获取结转指标
     */
    @Override
    public JSONObject getCarryoverIndex(String xzqdm) {
        JSONObject param = new JSONObject();
        param.put("xzqdm", xzqdm);
        return createHttp(param, "/index/getCarryoverIndex");
    }

    /**
     * 底板基数数据，入库基础指标
     */
    @Override
    @Transactional(rollbackFor = {Exception.class})
    public void inputBjZbkYn() {
        // For each f_xzqdm, keep only the rows whose f_jzsd equals that region's maximum. If two
        // rows tie on the latest f_jzsd, both come back and each is input separately.
        String queryJzzbSql = "select base.* from tb_zbph_sync_jzzb base inner join (select " +
                "f_xzqdm, max(f_jzsd) as f_jzsd from tb_zbph_sync_jzzb group by f_xzqdm) as t on " +
                "base.f_xzqdm = t.f_xzqdm and base.f_jzsd = t.f_jzsd";

        // Any exception (a null column in toString, a non-numeric value in parseDouble) rolls back
        // everything this transaction has written for earlier regions as well.
        List<Map<String, Object>> latestZBKData = jdbcTemplate.queryForList(queryJzzbSql);

        for (Map<String, Object> zbkBaseDetail : latestZBKData) {
            String xzqdmOld = zbkBaseDetail.get("f_xzqdm").toString();
            // Records are keyed by the mapped code; the raw code is logged only when the mapping
            // changes it.
            String xzqdm = getJzzbxzqdm(xzqdmOld);
            if (!xzqdmOld.equalsIgnoreCase(xzqdm)) {
                log.info("inputBjZbk,xzqdmOld:{},xzqdm:{}", xzqdmOld, xzqdm);
            }

            // The name stays empty when no region matches the mapped code.
            String xzqmc = "";
            Region xianRegion = regionService.queryRegionByCode(xzqdm, null);
            if (Objects.nonNull(xianRegion)) {
                xzqmc = xianRegion.getName();
            }

            List<ZBKInputDTO> inputDTOS = new ArrayList<>();
            // Template only. Every record below copies all of its fields, including id and xmbh,
            // so all records for one region share one generated lsh.
            ZBKInputDetail zbkInputDetail = new ZBKInputDetail();
            zbkInputDetail.setId(UUID.randomUUID().toString());

            zbkInputDetail.setZbxzqdm(xzqdm);
            zbkInputDetail.setZbxzqmc(xzqmc);
            zbkInputDetail.setCzxzqdm(xzqdm);
            zbkInputDetail.setCzxzqmc(xzqmc);

            zbkInputDetail.setCnzb(0.0);
            zbkInputDetail.setGddb(0.0);
            zbkInputDetail.setCzlx(EnumZBKInputType.ZBBBRK.toValue());
            zbkInputDetail.setXmbh(baseSidService.generateLsh(xzqdm, EnumLshType.BCGDYS_Q));
            zbkInputDetail.setXmmc("部结转指标入库");
            zbkInputDetail.setDkbh("");
            zbkInputDetail.setDkmc("");
            zbkInputDetail.setDkxzqdm(xzqdm);
            zbkInputDetail.setDkxzqmc(xzqmc);
            zbkInputDetail.setUserid("");
            zbkInputDetail.setUsername("");
            zbkInputDetail.setRklx(EnumZBKInputMethod.BJZZBRK.toValue());

            //1.ycbk 指标，按水田、旱地拆分入库
            double ycbkslzb = Double.parseDouble(zbkBaseDetail.get("f_ycbkslzb").toString());
            double ycbkstzb = Double.parseDouble(zbkBaseDetail.get("f_ycbkstzb").toString());
            double ycbklscn = Double.parseDouble(zbkBaseDetail.get("f_ycbklscn").toString());

            // Unlike ygjtc and cn, this group still yields one record when nothing is positive.
            // For example, sl=-2, st=0, lscn=-1 gives gdmj=0, stmj=0, cnzb=0.
            if (ycbkslzb <= 0 && ycbkstzb <= 0 && ycbklscn <= 0) {
                ZBKInputDetail ycbkInputDetail = new ZBKInputDetail();
                BeanUtil.copyProperties(zbkInputDetail, ycbkInputDetail);
                ycbkInputDetail.setGdmj(ycbkslzb < 0 ? 0.0 : ycbkslzb);
                ycbkInputDetail.setStmj(ycbkstzb < 0 ? 0.0 : ycbkstzb);
                ycbkInputDetail.setCnzb(ycbklscn < 0 ? 0.0 : ycbklscn);
                ycbkInputDetail.setZblx(EnumZBKType.YCBKJZZB.toValue());
                ZBKInputDTO inputDTOJz = new ZBKInputDTO();
                inputDTOJz.setZbkInputDetail(ycbkInputDetail);
                inputDTOS.add(inputDTOJz);
            } else if (ycbkstzb >= ycbkslzb) {
                ZBKInputDetail ycbkInputDetailSt = new ZBKInputDetail();// 全是水田入库
                BeanUtil.copyProperties(zbkInputDetail, ycbkInputDetailSt);
                ycbkInputDetailSt.setGdmj(ycbkstzb < 0 ? 0.0 : ycbkstzb);
                ycbkInputDetailSt.setStmj(0.0);
                ycbkInputDetailSt.setDlbm("0101");
                ycbkInputDetailSt.setDlmc("水田");
                ycbkInputDetailSt.setCnzb(ycbklscn);
                ycbkInputDetailSt.setZblx(EnumZBKType.YCBKJZZB.toValue());
                ZBKInputDTO inputDTOSt = new ZBKInputDTO();
                inputDTOSt.setZbkInputDetail(ycbkInputDetailSt);
                inputDTOS.add(inputDTOSt);
            } else if (ycbkstzb < ycbkslzb) {
                // Split the figure into paddy and dry land. For example, sl=10, st=4, lscn=3 gives
                // paddy gdmj=4 with cnzb=0, and dry gdmj=6 with cnzb=3. The cnzb value is put on
                // the dry record only.
                if (ycbkstzb > 0) {
                    ZBKInputDetail ycbkInputDetailSt = new ZBKInputDetail();// 水田入库
                    BeanUtil.copyProperties(zbkInputDetail, ycbkInputDetailSt);
                    ycbkInputDetailSt.setGdmj(ycbkstzb < 0 ? 0.0 : ycbkstzb);
                    ycbkInputDetailSt.setStmj(0.0);
                    ycbkInputDetailSt.setDlbm("0101");
                    ycbkInputDetailSt.setDlmc("水田");
                    ycbkInputDetailSt.setCnzb(0.0);
                    ycbkInputDetailSt.setZblx(EnumZBKType.YCBKJZZB.toValue());
                    ZBKInputDTO inputDTOSt = new ZBKInputDTO();
                    inputDTOSt.setZbkInputDetail(ycbkInputDetailSt);
                    inputDTOS.add(inputDTOSt);

                    ZBKInputDetail ycbkInputDetail = new ZBKInputDetail();// 旱地入库
                    BeanUtil.copyProperties(zbkInputDetail, ycbkInputDetail);
                    ycbkInputDetail.setGdmj(ycbkslzb - ycbkstzb);
                    ycbkInputDetail.setStmj(0.0);
                    ycbkInputDetail.setDlbm("0103");
                    ycbkInputDetail.setDlmc("旱地");
                    ycbkInputDetail.setCnzb(ycbklscn);
                    ycbkInputDetail.setZblx(EnumZBKType.YCBKJZZB.toValue());
                    ZBKInputDTO inputDTO = new ZBKInputDTO();
                    inputDTO.setZbkInputDetail(ycbkInputDetail);
                    inputDTOS.add(inputDTO);
                } else {
                    ZBKInputDetail ycbkInputDetail = new ZBKInputDetail();// 旱地入库
                    BeanUtil.copyProperties(zbkInputDetail, ycbkInputDetail);
                    ycbkInputDetail.setGdmj(ycbkslzb);
                    ycbkInputDetail.setStmj(0.0);
                    ycbkInputDetail.setDlbm("0103");
                    ycbkInputDetail.setDlmc("旱地");
                    ycbkInputDetail.setCnzb(ycbklscn);
                    ycbkInputDetail.setZblx(EnumZBKType.YCBKJZZB.toValue());
                    ZBKInputDTO inputDTO = new ZBKInputDTO();
                    inputDTO.setZbkInputDetail(ycbkInputDetail);
                    inputDTOS.add(inputDTO);
                }
            }

            //2.ygjtc 指标
            double ygjtcslzb = Double.parseDouble(zbkBaseDetail.get("f_ygjtcslzb").toString());
            double ygjtcstzb = Double.parseDouble(zbkBaseDetail.get("f_ygjtcstzb").toString());
            double ygjtclscn = Double.parseDouble(zbkBaseDetail.get("f_ygjtclscn").toString());
            // The lscn value is not checked here, so a positive lscn alone does not produce a
            // record.
            if (ygjtcslzb <= 0 && ygjtcstzb <= 0) {
                //全为0，没必要入库
            } else {
                ZBKInputDetail ygjtcInputDetail = new ZBKInputDetail();
                BeanUtil.copyProperties(zbkInputDetail, ygjtcInputDetail);

                ygjtcInputDetail.setGdmj(ygjtcslzb < 0 ? 0.0 : ygjtcslzb);
                ygjtcInputDetail.setStmj(ygjtcstzb < 0 ? 0.0 : ygjtcstzb);
                ygjtcInputDetail.setCnzb(ygjtclscn < 0 ? 0.0 : ygjtclscn);
                ygjtcInputDetail.setZblx(EnumZBKType.YGJTCZB.toValue());

                ZBKInputDTO inputDTO = new ZBKInputDTO();
                inputDTO.setZbkInputDetail(ygjtcInputDetail);
                inputDTOS.add(inputDTO);
            }

            //3.cn 指标
            double cnslzb = Double.parseDouble(zbkBaseDetail.get("f_cnslzb").toString());
            double cnstzb = Double.parseDouble(zbkBaseDetail.get("f_cnstzb").toString());
            double cnlscn = Double.parseDouble(zbkBaseDetail.get("f_cnlscn").toString());
            if (cnslzb <= 0 && cnstzb <= 0) {
                //全为0，没必要入库
            } else {
                ZBKInputDetail cnInputDetail = new ZBKInputDetail();
                BeanUtil.copyProperties(zbkInputDetail, cnInputDetail);

                cnInputDetail.setGdmj(cnslzb < 0 ? 0.0 : cnslzb);
                cnInputDetail.setStmj(cnstzb < 0 ? 0.0 : cnstzb);
                cnInputDetail.setCnzb(cnlscn < 0 ? 0.0 : cnlscn);
                cnInputDetail.setZblx(EnumZBKType.CNZB.toValue());

                ZBKInputDTO inputDTO = new ZBKInputDTO();
                inputDTO.setZbkInputDetail(cnInputDetail);
                inputDTOS.add(inputDTO);
            }

            // One input call per region, made only when at least one group produced a record.
            if (inputDTOS.size() > 0)
                zbkManagerService.input(inputDTOS);
        }
    }
}
