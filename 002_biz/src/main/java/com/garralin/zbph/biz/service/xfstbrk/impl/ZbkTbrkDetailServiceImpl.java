/*
 * Service for ZbkTbrkDetail rows, built on the shared process-aware base service. Its main path is
 * pass. It advances the records' process instances. Once the process finishes, it turns each
 * record and its geometry into an input DTO and checks per-region totals against a configured
 * upper limit. It submits the DTOs through zbkManagerService.input and writes the returned serial
 * number and new state back onto every record. getTotalYrk supplies the already-entered area for
 * the limit check. getProcessStateMap gives the process state maps string keys.
 */
package com.garralin.zbph.biz.service.xfstbrk.impl;

import cn.hutool.core.date.DateUtil;

import com.garralin.zbph.biz.constant.base.ConfigConstant;
import com.garralin.zbph.biz.constant.base.EnumIsCheck;
import com.garralin.zbph.biz.constant.base.EnumProcessStateType;
import com.garralin.zbph.biz.constant.base.EnumStatType;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKInputMethod;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKInputType;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKPzType;
import com.garralin.zbph.biz.domain.base.ProcessInstance;
import com.garralin.zbph.biz.domain.base.ProcessStep;
import com.garralin.zbph.biz.domain.base.RefObject;
import com.garralin.zbph.biz.domain.xfsgdtbrk.ZbkTbrkDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKConfigDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKInputDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKSpatialDetail;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKInputDTO;
import com.garralin.zbph.biz.service.base.impl.AbstractProcessXmxxServiceImpl;
import com.garralin.zbph.biz.service.xfstbrk.ZbkTbrkDetailService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKConfigDetailService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKManagerService;
import com.garralin.zbph.biz.supoort.LockUtil;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.support.SpringContextUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ZbkTbrkDetailServiceImpl extends AbstractProcessXmxxServiceImpl<ZbkTbrkDetail> implements ZbkTbrkDetailService {

    @Autowired
    private ZBKManagerService zbkManagerService;
    @Autowired
    private ZBKConfigDetailService zbkConfigDetailService;

    @Override
    public String getTableName() {
        return ZbkTbrkDetail.getTableName();
    }

    /**
     * Passes TbrkConfig.FieldMap to the base export as the field mapping; the other arguments go
     * through unchanged.
     */
    @Override
    public void exportShp(HttpServletResponse response, String fileName, String filterParam, String sortParam, String groupCode, Map<String, Map> map) {
        exportShp(response, fileName, filterParam, sortParam, groupCode, map, ConfigConstant.TbrkConfig.FieldMap);
    }

    /**
     * Sums tbdlmj over records whose project region field matches the cut region code with LK and
     * whose rklx is not -1. For example, with field name F and cut code C the filter reads
     * Q_F_S_LK=C;Q_rklx_S_NE=-1. It returns 0 when the stat yields no rows or a null sum.
     */
    private double getTotalYrk(String xzq) {
        ZbkTbrkDetail t = getDefault();
        String filterParam = String.format("Q_%s_S_LK=%s;Q_%s_S_NE=-1", t.getXmXzqdmFieldName(), this.getCutXzqDm(xzq), "rklx");
        Map<String, EnumStatType> statFields = new HashMap<>();
        statFields.put("tbdlmj", EnumStatType.Sum);
        List<Map<String, Object>> objects = this.stat(filterParam, statFields);
        if (objects == null || objects.size() == 0) {
            return 0;
        }
        // statFields has exactly one entry, so the first value of the first row is the tbdlmj sum.
        if (objects.get(0).values().toArray()[0] == null) {
            return 0;
        }
        return Double.parseDouble(objects.get(0).values().toArray()[0].toString());
    }

    /**
     * Columns needed to build the input and spatial DTOs in pass, including the shape geometry.
     */
    private List<String> getProcessFieldsWithSpatial() {
        ZbkTbrkDetail defaultObject = getDefault();
        List<String> result = new ArrayList<>();
        result.add(defaultObject.getXmidFieldName());
        result.add(defaultObject.getXzqdmFieldName());
        result.add(defaultObject.getXzqmcFieldName());

        result.add("tbdlmj");
        result.add("dlbm");
        result.add("gddb");
        result.add("tbbh");
        result.add("dlbm");
        result.add("dlmc");
        result.add("shape");
        return result;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void pass(List<String> ids, @NotNull SysUser sysUser, String comment,
                     String checkFileName, String checkFilePath, String tag, EnumIsCheck isCheck) {
        // A null or empty id list returns before any process step runs, so nothing changes.
        if (ids == null || ids.size() == 0) {
            return;
        }
        long start=System.currentTimeMillis();
        // This first load omits geometry; it only needs processId and xmid.
        List<ZbkTbrkDetail> details = super.findByIds(ids, getProcessFields());
        System.out.println("查询项目信息耗时："+(System.currentTimeMillis()-start));
        List<ZBKInputDTO> inputDTOS = new ArrayList<>();
        Date now = new Date();
        List<String> processIds = details.stream().map(f -> f.getProcessId()).collect(Collectors.toList());

        start=System.currentTimeMillis();
        List<ProcessInstance> processInstances = this.processInstanceService.findByIds(processIds);
        System.out.println("查询流程耗时："+(System.currentTimeMillis()-start));

        start=System.currentTimeMillis();
        // The process service sets this holder to report whether the flow reached its end; it is
        // read below to decide whether anything is entered.
        RefObject<Boolean> finishedObject = new RefObject<>(false);
        ProcessStep curStep = this.processInstanceService.pass(sysUser, processInstances, comment, checkFileName, checkFilePath, tag, finishedObject);
        System.out.println("流转流程耗时："+(System.currentTimeMillis()-start));

        start=System.currentTimeMillis();
        if (finishedObject.get()) {
            // Records are reloaded by xmid with the spatial columns only when the flow finished.
            // Otherwise inputDTOS stays empty, no entry or limit check happens, and rklsh stays
            // "".
            List<ZbkTbrkDetail> zbkTbrkDetailWithSpatial = super.findByIds(details.stream().map(f -> f.getXmid()).collect(Collectors.toList()), getProcessFieldsWithSpatial());
            for (ZbkTbrkDetail spatialDetail : zbkTbrkDetailWithSpatial) {
                ZBKInputDTO dto = new ZBKInputDTO();
                ZBKInputDetail zbkInputDetail = new ZBKInputDetail();
                zbkInputDetail.setZbxzqmc(spatialDetail.getXzqmc());
                // All three region pairs (zb, cz, dk) take the record's own region.
                zbkInputDetail.setZbxzqdm(spatialDetail.getXzqdm());
                zbkInputDetail.setCzxzqmc(spatialDetail.getXzqmc());
                zbkInputDetail.setCzxzqdm(spatialDetail.getXzqdm());
                zbkInputDetail.setDkxzqmc(spatialDetail.getXzqmc());
                zbkInputDetail.setDkxzqdm(spatialDetail.getXzqdm());
                zbkInputDetail.setCzlx(EnumZBKInputType.ZBBBRK.toValue());
                zbkInputDetail.setZblx(tag);//存储入库标识
                zbkInputDetail.setGdmj(spatialDetail.getTbdlmj());
                // stmj is set only for dlbm "0101" and left at its default otherwise; a null dlbm
                // throws NullPointerException here.
                if (spatialDetail.getDlbm().equals("0101")) {
                    zbkInputDetail.setStmj(spatialDetail.getTbdlmj());
                }
                //cnzb 传0
                zbkInputDetail.setCnzb(0);
                // A null gddb is entered as 0.
                zbkInputDetail.setGddb(spatialDetail.getGddb() == null ? 0 : spatialDetail.getGddb());
                zbkInputDetail.setDlmc(spatialDetail.getDlmc());
                zbkInputDetail.setDlbm(spatialDetail.getDlbm());
                // tbbh serves as the project number, project name, plot number and plot name, and
                // xmid becomes the plot id.
                zbkInputDetail.setXmbh(spatialDetail.getTbbh());
                zbkInputDetail.setXmmc(spatialDetail.getTbbh());
                zbkInputDetail.setXmjgysrq(now);
                zbkInputDetail.setDkbh(spatialDetail.getTbbh());
                zbkInputDetail.setDkid(spatialDetail.getXmid());
                zbkInputDetail.setDkmc(spatialDetail.getTbbh());
                zbkInputDetail.setUsername(sysUser.getAlisname());
                zbkInputDetail.setUserid(sysUser.getId());
                zbkInputDetail.setRklx(EnumZBKInputMethod.TBRK.toValue());//入库类型
                ZBKSpatialDetail zbkSpatialDetail = new ZBKSpatialDetail();
                zbkSpatialDetail.setDlbm(spatialDetail.getDlbm());
                zbkSpatialDetail.setDlmc(spatialDetail.getDlmc());
                // The spatial detail has no previous land class, so both fields are empty strings.
                zbkSpatialDetail.setQdlbm("");
                zbkSpatialDetail.setQdlmc("");
                zbkSpatialDetail.setTbmj(spatialDetail.getTbdlmj());
                zbkSpatialDetail.setShape(spatialDetail.getShape());
                dto.setZbkInputDetail(zbkInputDetail);
                dto.setZbkSpatialDetail(zbkSpatialDetail);
                inputDTOS.add(dto);
            }
        }
        ZbkTbrkDetail template = new ZbkTbrkDetail();
        String rklsh = "";
        if (inputDTOS.size() > 0) {
            LockUtil lockUtil = SpringContextUtil.getBean(LockUtil.class);
            // zbxzqdm equals the record's xzqdm, so this groups the batch per region.
            Map<String, List<ZBKInputDTO>> groupByResult = inputDTOS.stream().collect(Collectors.groupingBy(f -> f.getZbkInputDetail().getZbxzqdm()));
            for (Map.Entry<String, List<ZBKInputDTO>> kv : groupByResult.entrySet()) {
                // Takes a lock named TBRK plus the region code before that region's total is read
                // and compared.
                lockUtil.getLock("TBRK" + kv.getKey());
                // A region with no XFSZBRKSX config aborts the whole pass.
                ZBKConfigDetail configDetail = zbkConfigDetailService.findByXzqdm(kv.getKey()).stream().filter(f -> f.getType().equals(EnumZBKPzType.XFSZBRKSX.toValue())).findFirst().orElse(null);
                if (configDetail == null) {
                    throw new RuntimeException(" 入库涉及的行政区未配置入库上限");
                }
                //判断入库存量是否超标
                if ((getTotalYrk(kv.getKey()) + kv.getValue().stream().mapToDouble(f -> f.getZbkInputDetail().getGdmj()).sum()) > configDetail.getValue()) {
                    throw new RuntimeException(" 超过当前用户的所在行政区划的入库上限");
                }
            }
            // rklx is set to tag only when records were actually entered.
            template.setRklx(tag);
            // input returns the serial number that is stored on every record below.
            rklsh = this.zbkManagerService.input(inputDTOS);
        }
        System.out.println("图斑入指标库耗时："+(System.currentTimeMillis()-start));
        //记录入库流水号信息
        template.setRklsh(rklsh);
        // State comes from the step returned by the process pass, finished or not, and is applied
        // to every record in the batch.
        template.setProcessState(curStep.getProcessState());
        template.setProcessStateStr(curStep.getProcessStateStr());
        template.setUpdateDate(DateUtil.now());
        List<String> xmids = details.stream().map(f -> f.getXmid()).collect(Collectors.toList());
        start=System.currentTimeMillis();
        // The update is keyed by xmid, the same ids used for the spatial reload.
        this.updateByIds(xmids, template);
        System.out.println("修改项目状态耗时："+(System.currentTimeMillis()-start));
    }


    /**
     * Turns the enum-keyed state maps into string keys via toValue. It then adds a
     * beforeInnerCheck entry holding the group's states before step p01.
     */
    @Override
    public Map<String, Map<String, String>> getProcessStateMap(SysUser sysUser, String group) {
        Map<EnumProcessStateType, Map<String, String>> temp = processModelService.getProcessStateMap(sysUser, group);
        Map<String, String> beforeInnerCheck = processModelService.getBeforeProcessStates(group, "p01");

        Map<String, Map<String, String>> result = new HashMap<>();
        temp.forEach((k, v) -> {
            result.put(k.toValue(), v);
        });
        result.put("beforeInnerCheck", beforeInnerCheck);
        return result;
    }
}
