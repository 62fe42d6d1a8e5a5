/*
 * Imports shapefile features as ZbkTbrkDetail records within one transaction. execute can first
 * validate every feature; if any fail, it throws an exception whose message is a JSON list of the
 * failures, and otherwise it calls inputData. Validation and import each read the file at
 * param.getFilePath() and turn each feature into a detail through convert2ZbkTbrkDetail, which
 * applies the configured unit conversion and field aliases and fills in region, task and uuid
 * values. inputData buffers the details and hands each 500 to dataManages, which can fetch terrain
 * area by uuid before the batch save. The read file is deleted in execute's finally block.
 */
package com.garralin.zbph.biz.service.xfstbrk.impl;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.garralin.base.metadata.domain.ModelFields;
import com.garralin.zbph.biz.constant.base.ConfigConstant;
import com.garralin.zbph.biz.domain.base.BaseTaskManage;
import com.garralin.zbph.biz.domain.base.EntityCheckResult;
import com.garralin.zbph.biz.domain.xfsgdtbrk.ZbkTbrkDetail;
import com.garralin.zbph.biz.dto.base.TaskBlockDTO;
import com.garralin.zbph.biz.dto.xfstbrk.TbrkInputDataCheckValidInfo;
import com.garralin.zbph.biz.dto.xfstbrk.TbrkTaskParam;
import com.garralin.zbph.biz.dto.xfstbrk.TerranAreaDTO;
import com.garralin.zbph.biz.exception.xfstbrk.XfsTbrkDataInputException;
import com.garralin.zbph.biz.service.base.BaseTaskExecuteService;
import com.garralin.zbph.biz.service.xfstbrk.ZbkTbrkDetailService;
import com.garralin.zbph.biz.supoort.EasyShpUtil;
import com.garralin.zbph.biz.supoort.GeoserverUtil;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.support.RegionServiceUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ZbkTbrkTaskExecuteServiceImpl implements BaseTaskExecuteService {

    @Autowired
    private ZbkTbrkDetailService zbkTbrkDetailService;
    @Autowired
    private GeoserverUtil geoserverUtil;

    /**
     * Process group for which xzqdm is taken from the user instead of from zldwdm; it is compared
     * ignoring case.
     */
    private final static String SJTCTBRK = "SJTCTBRK";

    /**
     * Rolls back on any exception. Every failure, including the validation report, is wrapped
     * again in XfsTbrkDataInputException with the original message.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void execute(Map map, SysUser user, BaseTaskManage taskInfo) throws Exception {
        TbrkTaskParam param = TbrkTaskParam.convertFromMap(map, TbrkTaskParam.class);
        EasyShpUtil easyShpUtil = new EasyShpUtil<>();
        try {
            // When enabled, the file is read in full for validation before import reads it a
            // second time. The same flag is also passed to batchSaveOrUpdate.
            if (ConfigConstant.TbrkConfig.checkValid) {
                List<EntityCheckResult<ZbkTbrkDetail>> checkResults = checkValid(map, user, taskInfo);
                List<TbrkInputDataCheckValidInfo> tbrkInputDataCheckValidInfos = new ArrayList<>();
                if (checkResults != null && checkResults.size() >= 1) {
                    // One timestamp is shared by every failure entry of this run.
                    String dateStr = DateUtil.now();
                    checkResults.forEach(checkResult -> {
                        TbrkInputDataCheckValidInfo tbrkInputDataCheckValidInfo = new TbrkInputDataCheckValidInfo();
                        tbrkInputDataCheckValidInfo.setDate(dateStr);
                        tbrkInputDataCheckValidInfo.setUser(user.getAlisname());
                        tbrkInputDataCheckValidInfo.setBsm(checkResult.getData().getBsm());
                        tbrkInputDataCheckValidInfo.setTbbh(checkResult.getData().getTbbh());
                        tbrkInputDataCheckValidInfo.setMsg(checkResult.getMsg());
                        tbrkInputDataCheckValidInfos.add(tbrkInputDataCheckValidInfo);
                    });
                    String msg = JSON.toJSONString(tbrkInputDataCheckValidInfos);
                    // This is thrown inside the try, so the catch wraps it again; the JSON text
                    // survives because e.getMessage() is copied.
                    throw new XfsTbrkDataInputException(msg);
                }
            }
            inputData(map, user, taskInfo);
        } catch (Exception e) {
            throw new XfsTbrkDataInputException(e.getMessage(), e);
        } finally {
            // Runs after validation and import whether they succeed or throw.
            easyShpUtil.deleteReadFile(param.getFilePath());
        }
    }

    /**
     * Any exception, including a region mismatch, is wrapped again as a RuntimeException with the
     * same message.
     */
    public void inputData(Map map, SysUser user, BaseTaskManage taskInfo) throws Exception {
        TbrkTaskParam param = TbrkTaskParam.convertFromMap(map, TbrkTaskParam.class);
        EasyShpUtil easyShpUtil = new EasyShpUtil<>();
        try {
            Iterator<EasyShpUtil.Feature> featureIterator = easyShpUtil.readByFile(param.getFilePath());
            Map<String,String> xzqDmMcMap = new HashMap<>();
            ArrayList<ZbkTbrkDetail> saves = new ArrayList<>();
            int index = 0;
            while (featureIterator.hasNext()) {
                EasyShpUtil.Feature feature = featureIterator.next();
                ZbkTbrkDetail detail = convert2ZbkTbrkDetail(feature, user, param,xzqDmMcMap, taskInfo);
                // A user whose xzqdm ends in "00" may import any region; others only their own
                // code. For example, user 320100 may import 320102, but user 320102 may import
                // only 320102.
                if (!user.getXzqdm().endsWith("00")
                        && !detail.getXzqdm().equals(user.getXzqdm())) {
                    throw new RuntimeException(String.format("标识码为【%s】的图斑所在的行政区代码，与当前用户的行政区不一致，不能入库！",detail.getBsm()), new Exception());
                }
                saves.add(detail);
                // save in batches of 500
                if(++index == 500){
                    dataManages(saves,user);
                    index = 0;
                    saves = new ArrayList<>();
                }
            }
            // Saves the remainder; dataManages returns at once for an empty list.
            dataManages(saves,user);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * For each attribute, a UnitConvertMap entry whose key matches the attribute name (ignoring
     * case) divides non-blank values by its factor. A FieldMap entry whose value matches the name
     * stores the value under that entry's key as well as under the original name, so both names
     * resolve.
     */
    private ZbkTbrkDetail convert2ZbkTbrkDetail(EasyShpUtil.Feature feature, SysUser user, TbrkTaskParam param, Map<String,String> xzqDmMcMap, BaseTaskManage taskInfo) {
        Map<String, String> fieldMap = ConfigConstant.TbrkConfig.FieldMap;
        Map<String, BigDecimal> unitConvertMap = ConfigConstant.TbrkConfig.UnitConvertMap;
        ZbkTbrkDetail detail = new ZbkTbrkDetail();
        for (Map.Entry<String, Object> kv : feature.getAttrs().entrySet()) {
            Map.Entry<String, BigDecimal> unitConvert = unitConvertMap.entrySet().stream().filter(f -> f.getKey().toLowerCase().equals(kv.getKey().toLowerCase())).findFirst().orElse(null);
            Object value = kv.getValue();
            if (unitConvert != null && kv.getValue() != null && StrUtil.isNotBlank(kv.getValue().toString())) {
                // For example, 15000 divided by 10000 gives 1.5. If the quotient does not
                // terminate, as with a divisor of 3, divide with no scale throws
                // ArithmeticException.
                value = new BigDecimal(kv.getValue().toString()).divide(unitConvert.getValue());
            }
            Map.Entry<String, String> realField = fieldMap.entrySet().stream().filter(f -> f.getValue().toLowerCase().equals(kv.getKey().toLowerCase())).findFirst().orElse(null);
            if (realField != null) {
                detail.put(realField.getKey(),value);
            }
            detail.put(kv.getKey(), value);
        }
        if(param.getProcessGroup().toLowerCase().equals(SJTCTBRK.toLowerCase())){
            detail.setXzqdm(user.getXzqdm());
        }else{
            // The region is the first six characters of zldwdm, so "320102001001" gives "320102".
            // A zldwdm shorter than six characters throws StringIndexOutOfBoundsException.
            detail.setXzqdm(detail.getZldwdm().substring(0,6));
        }
        detail.setProcessGroup(param.getProcessGroup());
        detail.setShape(feature.getGeometry());
        detail.setRklx("-1");
        // Uses values already unit-converted above, for example gddj 5 times tbdlmj 2.0 gives
        // 10.0.
        detail.setTotalGddj(detail.getGddj()*detail.getTbdlmj());
        if (!user.getXzqdm().endsWith("00")
                && !detail.getXzqdm().equals(user.getXzqdm())) {
            throw new RuntimeException(String.format("标识码为【%s】的图斑所在的行政区代码，与当前用户的行政区不一致，不能入库！",detail.getBsm()));
        }
        // The cache is shared across the whole file pass, so each distinct region code is looked
        // up only once.
        if (!xzqDmMcMap.containsKey(detail.getXzqdm())){
            xzqDmMcMap.put(detail.getXzqdm(),RegionServiceUtil.getFullRegionName(detail.getXzqdm()));
        }
        detail.setXzqmc(xzqDmMcMap.get(detail.getXzqdm()));
        // The random uuid is the key that matches each detail to its terrain-area result in
        // dataManages.
        detail.put("uuid",UUID.randomUUID().toString());
        detail.setTaskid(taskInfo.getId());
        return detail;
    }

    /**
     * Converts every feature exactly as import does and gives each a random xmid. It then checks
     * each against the field metadata from findFields and collects only invalid results, so an
     * empty list means all features passed. A conversion error aborts the whole check rather than
     * being reported for that feature.
     */
    private List<EntityCheckResult<ZbkTbrkDetail>> checkValid(Map map, SysUser user, BaseTaskManage taskInfo) throws Exception {
        TbrkTaskParam param = TbrkTaskParam.convertFromMap(map, TbrkTaskParam.class);
        EasyShpUtil easyShpUtil = new EasyShpUtil<>();
        List<EntityCheckResult<ZbkTbrkDetail>> checkResults = new ArrayList<>();
        List<ModelFields> listFields = new ArrayList<>();
        listFields = zbkTbrkDetailService.findFields();
        try {
            Iterator<EasyShpUtil.Feature> featureIterator = easyShpUtil.readByFile(param.getFilePath());
            Map<String,String> xzqDmMcMap = new HashMap<>();
            while (featureIterator.hasNext()) {
                EasyShpUtil.Feature feature = featureIterator.next();
                ZbkTbrkDetail detail = convert2ZbkTbrkDetail(feature, user, param,xzqDmMcMap, taskInfo);
                detail.setXmid(UUID.randomUUID().toString());
                EntityCheckResult<ZbkTbrkDetail> checkResult = zbkTbrkDetailService.checkValid(detail, listFields);
                if (!checkResult.isValid()) {
                    checkResults.add(checkResult);
                }
            }
            return checkResults;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Sends each detail's WKT and uuid, then maps the returned DK_ID to DK_MJ. Collectors.toMap
     * throws if a DK_ID appears twice.
     */
    private void dataManages(ArrayList<ZbkTbrkDetail> details,SysUser sysUser){
        if(details.size() == 0){
            return;
        }
        if(ConfigConstant.TbrkConfig.calculateTerrainArea){
            List<TaskBlockDTO> blocks = details.stream().map(m->{
                TaskBlockDTO block = new TaskBlockDTO();
                block.setWkt(m.getShape().toText());
                block.setDk_id(m.get("uuid"));
                return block;
            }).collect(Collectors.toList());
            JSONArray array = geoserverUtil.httpTerranArea(blocks);
            List<TerranAreaDTO> dtos = array.toJavaList(TerranAreaDTO.class);
            Map<String, Double> map = dtos.stream().collect(Collectors.toMap(TerranAreaDTO::getDK_ID, a -> a.getDK_MJ()));
            for (ZbkTbrkDetail detail : details) {
                Double tqmj = map.get(detail.get("uuid"));
                // dlmj = tqmj × (1 − kcxs); for example, 20000 × (1 − 0.1) = 18000. If a uuid is
                // missing from the response, tqmj is null and unboxing throws
                // NullPointerException.
                Double dlmj = tqmj * (1 - detail.getKcxs());
                detail.setXttbmj(hectareManage(tqmj));
                detail.setXttbdlmj(hectareManage(dlmj));
            }
        }
        zbkTbrkDetailService.batchSaveOrUpdate(details, sysUser, ConfigConstant.TbrkConfig.checkValid);
    }

    /**
     * Divides by 10000 and rounds half up to four decimals, so 12345.678 becomes 1.2345678 and
     * then 1.2346.
     */
    private Double hectareManage(Double val){
        Double res = val / 10000;
        return new BigDecimal(res).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
