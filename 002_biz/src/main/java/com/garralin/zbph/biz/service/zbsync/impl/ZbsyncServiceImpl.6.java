package com.garralin.zbph.biz.service.zbsync.impl;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.biz.constant.base.EnumLshType;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKType;
import com.garralin.zbph.biz.dao.zbkmanager.ZBKOperateDetailRepository;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOperateDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKRkmxQdl;
import com.garralin.zbph.biz.domain.zgck.ZgckBcgdXzqDetail;
import com.garralin.zbph.biz.domain.zgck.ZgckXmxx;
import com.garralin.zbph.biz.dto.zbsync.ZbczmxSyncParam;
import com.garralin.zbph.biz.dto.zbsync.ZbgxGgDataParam;
import com.garralin.zbph.biz.dto.zbsync.ZbgxSyncParam;
import com.garralin.zbph.biz.service.base.BaseTaskExecuteService;
import com.garralin.zbph.biz.service.zbsync.ZbsyncService;
import com.garralin.zbph.biz.service.zgck.ZgckXmxxService;
import com.garralin.zbph.biz.service.zgck.impl.ZgckBcgdXzqDetailServiceImpl;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ZbsyncServiceImpl implements ZbsyncService, BaseTaskExecuteService {

    private static final Logger log = LoggerFactory.getLogger(ZbsyncServiceImpl.class);

    /**
     * This is a relative fraction of the dk area, not an absolute area. It is kept as a String and
     * parsed in isEqualQdlmj.
     */
    @Value(value = "${project.zbsync.qdlyzfxtolerance:0.01}")
    private String qdlyzfxtolerance;

    @Autowired
    private ZBKOperateDetailRepository zbkOperateDetailRepository;

    @Autowired
    private ZgckXmxxService zgckXmxxService;

    @Autowired
    private ZgckBcgdXzqDetailServiceImpl zgckBcgdXzqDetailService;

    /**
     * For each dk, collects the yzfxList rows whose DK_ID equals its f_id and sums their YZMJ
     * times 0.0001, rounded to four decimals. Rows are emitted only when that total is within
     * tolerance of f_gdmj. The last row takes the remainder, so the emitted rkzbgm values add up
     * exactly to f_gdmj. Example: f_gdmj 1.0 with YZMJ 3333.3, 3333.3 and 3333.4 gives 0.3333,
     * 0.3333 and 1.0 - 0.6666 = 0.3334.
     */
    private void setQdlmjEqualRkmxMj(List<ZBKRkmxQdl> onePageQdlList,String sid, List<Map<String, Object>> dkList, List<JSONObject> yzfxList,String preYear) {
        if (dkList.size() > 0) {

            for(Map<String,Object> dk:dkList)
            {
                // f_id must be non-null, or toString throws.
                String zbid = dk.get("f_id").toString();
                Double rkgdmj = 0.0;
                // Any f_gdmj that is not a BigDecimal or Double, including null, leaves rkgdmj at
                // 0.0. The tolerance check then passes only when the summed total is also 0.
                Object gdmjObj = dk.get("f_gdmj");
                if (gdmjObj instanceof BigDecimal) {
                    rkgdmj = ((BigDecimal) gdmjObj).doubleValue();
                }
                else if (gdmjObj instanceof Double) {
                    rkgdmj = (Double) gdmjObj;
                }
                //获取dk的所有地类图斑
                List<JSONObject> oneYzfxList = yzfxList.stream().filter(obj1 ->
                        obj1.get("DK_ID").toString().equals(zbid)
                ).collect(Collectors.toList());
                if (oneYzfxList.size() > 0) {

                   //对图斑面积求和
                   Double qdlmjTotalMjPfm = oneYzfxList.stream().mapToDouble(obj1 -> Double.parseDouble(obj1.get("YZMJ").toString())).sum();
                   Double qdlmjTotalMj = qdlmjTotalMjPfm * 0.0001;
                   //保留四位小数点
                    BigDecimal qdlmjTotalMjBd = new BigDecimal(Double.toString(qdlmjTotalMj));
                    qdlmjTotalMjBd = qdlmjTotalMjBd.setScale(4, RoundingMode.HALF_UP);
                    qdlmjTotalMj = qdlmjTotalMjBd.doubleValue();


                    //如果前地类面积总和在容差内
                    if (isEqualQdlmj(rkgdmj, qdlmjTotalMj)) {
                        int qdlNumber = oneYzfxList.size();
                        double qdlPlus = 0;
                        for(int i=0;i<qdlNumber;i++)
                        {


                            JSONObject obj = oneYzfxList.get(i);
                            if ((obj.get("YZMJ") != null) && (!obj.get("YZMJ").toString().equalsIgnoreCase("")))
                            {
                                Double rkzbgmOld = Double.parseDouble(obj.get("YZMJ").toString()) * 0.0001;
                                //保留四位小数点
                                BigDecimal bd = new BigDecimal(Double.toString(rkzbgmOld));
                                bd = bd.setScale(4, RoundingMode.HALF_UP);
                                double rkzbgm = bd.doubleValue();

                                //如果不是最后一个，就直接累加面积
                                if(i<qdlNumber-1)
                                {
                                    qdlPlus+=rkzbgm;
                                }
                                else
                                {
                                    //用dk面积减去多余的面积，避免误差，并且要保留四位小数
                                    rkzbgm= rkgdmj- qdlPlus;
                                    BigDecimal lastBd = new BigDecimal(Double.toString(rkzbgm));
                                    lastBd = lastBd.setScale(4, RoundingMode.HALF_UP);
                                    rkzbgm = lastBd.doubleValue();
                                }

                                ZBKRkmxQdl qdl = new ZBKRkmxQdl();
                                qdl.setId(UUID.randomUUID().toString());
                                qdl.setSid(sid);
                                qdl.setZbid(obj.get("DK_ID").toString());
                                qdl.setQdlbm(obj.get("DLBM").toString());
                                qdl.setQdlmc(obj.get("DLMC").toString());
                                qdl.setRkzbgm(rkzbgm);
                                qdl.setQuerytime(preYear);
                                onePageQdlList.add(qdl);
                            }
                        }
                    }
                    else {
                        // A dk outside tolerance contributes no rows at all.
                        log.error("定时任务获取前类不在容差内-zbid是:"+zbid+";前地类面积总和是:"+qdlmjTotalMj+";原始面积是:"+rkgdmj);
                    }
                }
            }
        }
    }

    /**
     * Unlike the method above, there is no tolerance check here. Each row is scaled by f_gdmj /
     * total, so the rows always add up to f_gdmj. Example: f_gdmj 2.0 with YZMJ 6000 and 4000
     * gives a total of 1.0 and a ratio of 2, so the rows are 1.2 and 2.0 - 1.2 = 0.8.
     */
    private void setQdlmjEqualRkmxMjRatio(List<ZBKRkmxQdl> onePageQdlList,String sid, List<Map<String, Object>> dkList, List<JSONObject> yzfxList,String preYear) {
        if (dkList.size() > 0) {

            for(Map<String,Object> dk:dkList)
            {
                String zbid = dk.get("f_id").toString();
                Double rkgdmj = 0.0;
                Object gdmjObj = dk.get("f_gdmj");
                if (gdmjObj instanceof BigDecimal) {
                    rkgdmj = ((BigDecimal) gdmjObj).doubleValue();
                }
                else if (gdmjObj instanceof Double) {
                    rkgdmj = (Double) gdmjObj;
                }
                //获取dk的所有地类图斑
                List<JSONObject> oneYzfxList = yzfxList.stream().filter(obj1 ->
                        obj1.get("DK_ID").toString().equals(zbid)
                ).collect(Collectors.toList());
                if (oneYzfxList.size() > 0) {

                   //对图斑面积求和
                   Double qdlmjTotalMjPfm = oneYzfxList.stream().mapToDouble(obj1 -> Double.parseDouble(obj1.get("YZMJ").toString())).sum();
                   Double qdlmjTotalMj = qdlmjTotalMjPfm * 0.0001;
                   //保留四位小数点
                    BigDecimal qdlmjTotalMjBd = new BigDecimal(Double.toString(qdlmjTotalMj));
                    qdlmjTotalMjBd = qdlmjTotalMjBd.setScale(4, RoundingMode.HALF_UP);
                    qdlmjTotalMj = qdlmjTotalMjBd.doubleValue();


                   log.info("定时任务获取前类不在容差内-zbid是:"+zbid+";前地类面积总和是:"+qdlmjTotalMj+";原始面积是:"+rkgdmj);
                    //如果前期面积总和大于0
                    if (qdlmjTotalMj > 0 ) {
                        // 把前地类面积按比例缩放到dk面积
                        double qdlmjRatio = rkgdmj/qdlmjTotalMj;

                        int qdlNumber = oneYzfxList.size();
                        double qdlPlus = 0;
                        for(int i=0;i<qdlNumber;i++)
                        {


                            JSONObject obj = oneYzfxList.get(i);
                            if ((obj.get("YZMJ") != null) && (!obj.get("YZMJ").toString().equalsIgnoreCase("")))
                            {
                                Double rkzbgmOld = Double.parseDouble(obj.get("YZMJ").toString()) * 0.0001 * qdlmjRatio;
                                //保留四位小数点
                                BigDecimal bd = new BigDecimal(Double.toString(rkzbgmOld));
                                bd = bd.setScale(4, RoundingMode.HALF_UP);
                                double rkzbgm = bd.doubleValue();

                                //如果不是最后一个，就直接按比例来
                                if(i<qdlNumber-1)
                                {
                                    qdlPlus+=rkzbgm;
                                }
                                else
                                {
                                    //用dk面积减去多余的面积，避免误差，并且要保留四位小数
                                    rkzbgm= rkgdmj- qdlPlus;
                                    BigDecimal lastBd = new BigDecimal(Double.toString(rkzbgm));
                                    lastBd = lastBd.setScale(4, RoundingMode.HALF_UP);
                                    rkzbgm = lastBd.doubleValue();
                                }

                                ZBKRkmxQdl qdl = new ZBKRkmxQdl();
                                qdl.setId(UUID.randomUUID().toString());
                                qdl.setSid(sid);
                                qdl.setZbid(obj.get("DK_ID").toString());
                                qdl.setQdlbm(obj.get("DLBM").toString());
                                qdl.setQdlmc(obj.get("DLMC").toString());
                                qdl.setRkzbgm(rkzbgm);
                                qdl.setQuerytime(preYear);
                                onePageQdlList.add(qdl);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes when |rkmj - qdlmj| <= tolerance * rkmj. With the default 0.01 and rkmj 10.0, qdlmj
     * must lie in [9.9, 10.1]. The property is parsed on every call, so a non-numeric value throws
     * NumberFormatException here.
     */
    private Boolean isEqualQdlmj(double rkmj,double qdlmj)
    {
        Double tolerance = Double.valueOf(qdlyzfxtolerance);
        double leftmj = Math.abs(rkmj - qdlmj);
        double leftquota = tolerance * rkmj;
        boolean result = leftmj <= leftquota;
        return  result;
    }

    /**
     * pageNum is 1-based and must be at least 1; 0 gives a negative start index and subList
     * throws. The result is a view backed by originalList, not a copy. Example: a list of 15 with
     * pageNum 2 and pageSize 10 returns indices 10 to 14.
     */
    private static List<Map<String, Object>> getPage(List<Map<String, Object>> originalList, int pageNum, int pageSize) {
        if (originalList == null || originalList.isEmpty()) {
            return new ArrayList<>();
        }

        int startIndex = (pageNum - 1) * pageSize;
        if (startIndex >= originalList.size()) {
            return new ArrayList<>();
        }

        int endIndex = Math.min(startIndex + pageSize, originalList.size());

        return originalList.subList(startIndex, endIndex);
    }
    
    /**
     * Exceptions are caught inside, so the method returns normally and the transaction commits
     * whatever was saved before the failure. In that case the result is an empty JSONObject.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public JSONObject syncZbgx(String xmid) {
        JSONObject result = new JSONObject();
        try {
            log.info("开始挂钩单个项目syncZbgx,xmid：" + xmid);

            // 获取项目信息
            ZgckXmxx zgckXmxx = zgckXmxxService.findById(xmid);
            List<ZgckBcgdXzqDetail> bcgdXzqDetails = zgckBcgdXzqDetailService.findByXmid(xmid);
            ZbgxSyncParam zbgxSyncParam = new ZbgxSyncParam();
            zbgxSyncParam.setXmmc(zgckXmxx.getXmmc());
            // A null f_xmxz makes the String switch throw. Any unlisted value maps to "03".
            switch ((String) zgckXmxx.get("f_xmxz")) {
                case "单独选址建设用地项目":
                    zbgxSyncParam.setXmydlx("01");
                    break;
                case "城镇村批次用地":
                    zbgxSyncParam.setXmydlx("02");
                    break;
                default:
                    zbgxSyncParam.setXmydlx("03");
                    break;
            }
            this.setXmXzqdmForZbgx(zbgxSyncParam,zgckXmxx.getXmXzqdm());
            zbgxSyncParam.setJsydzmj((Double) zgckXmxx.get("f_jsmj"));
            // BigDecimal.valueOf keeps the sum from accumulating double error across many details.
            zbgxSyncParam.setYbcgdmj(bcgdXzqDetails.stream().map(item -> BigDecimal.valueOf(item.getBcgdmj())).reduce(BigDecimal.ZERO, BigDecimal::add).doubleValue());
            // Null or 0 maps to "否" and any other integer maps to "是". A non-integer value throws
            // NumberFormatException.
            zbgxSyncParam.setCnxmbs(Objects.isNull(zgckXmxx.get("f_sfkcn")) || 0 == Integer.parseInt(String.valueOf(zgckXmxx.get("f_sfkcn"))) ? "否" : "是");
            // getBcgdxxqrdh must be non-null. Every occurrence of the enum's value is removed, not
            // only a prefix.
            zbgxSyncParam.setBcgdqrdbh(zgckXmxx.getBcgdxxqrdh().replace(EnumLshType.BCGDXXQRD.toValue(), ""));
            if (!Objects.isNull(zgckXmxx.get("f_bz"))) {
                zbgxSyncParam.setBz((String) zgckXmxx.get("f_bz"));
            } else {
                zbgxSyncParam.setBz("备注未填写");
            }
            zbgxSyncParam.setSjyszdjsxmbs(Objects.isNull(zgckXmxx.get("f_sfgjzdjsxm")) || 0 == Integer.parseInt(String.valueOf(zgckXmxx.get("f_sfgjzdjsxm"))) ? "否" : "是");
            zbgxSyncParam.setCzxzqdm(zgckXmxx.getXzqdm());
            zbgxSyncParam.setGgsj(zgckXmxx.getUpdateDate());

            // 查询未同步的指标操作明细
            List<ZBKOperateDetail> mxDatas = zbkOperateDetailRepository.findByLshAndSyncFlag(zgckXmxx.getCkLsh(), "0");
            // Details are saved as "1" before the remote call. Code 10000 moves them to "2", and
            // any other code moves them back to "0". If an exception occurs between these steps,
            // they stay at "1".
            mxDatas.forEach(mxData -> mxData.setSyncFlag("1"));
            zbkOperateDetailRepository.saveAll(mxDatas);
            // The getBjZblx mapping is applied to copies, so mxDatas keeps its original zblx when
            // it is saved again below.
            List<ZgckBcgdXzqDetail> tempBcgdXzqDetails = BeanUtil.copyToList(bcgdXzqDetails, ZgckBcgdXzqDetail.class);
            Map<String, List<ZgckBcgdXzqDetail>> bcgdXzqDetailsGroup = tempBcgdXzqDetails.stream().peek(item -> {
                item.setZblx(getBjZblx(item.getZblx()));
            }).collect(Collectors.groupingBy(ZgckBcgdXzqDetail::getXzqdm));
            List<ZBKOperateDetail> tempMxDatas = BeanUtil.copyToList(mxDatas, ZBKOperateDetail.class);
            Map<String, List<ZBKOperateDetail>> mxDatasGroup = tempMxDatas.stream().peek(item -> {
                item.setZblx(getBjZblx(item.getZblx()));
            }).collect(Collectors.groupingBy(ZBKOperateDetail::getZbxzqdm));

            List<ZbgxGgDataParam> ggData = new ArrayList<>();
            // One ggData entry is created per xzqdm present in the bcgd details. Operate details
            // in other regions add no entry.
            bcgdXzqDetailsGroup.forEach((xzqdm, bcgdXzqs) -> {
                ZbgxGgDataParam ggDataParam = new ZbgxGgDataParam();
                ggDataParam.setZbxzqdm(xzqdm);
                // The enum values are compared with zblx after the getBjZblx mapping.
                ggDataParam.setGgxfsrkzb(bcgdXzqs.stream().filter(item -> EnumZBKType.XFSRKBCGDZB.toValue().equals(item.getZblx())).map(item -> BigDecimal.valueOf(item.getBcgdmj())).reduce(BigDecimal.ZERO, BigDecimal::add).doubleValue());
                ggDataParam.setGgycbkzb(bcgdXzqs.stream().filter(item -> EnumZBKType.YCBKJZZB.toValue().equals(item.getZblx())).map(item -> BigDecimal.valueOf(item.getBcgdmj())).reduce(BigDecimal.ZERO, BigDecimal::add).doubleValue());
                ggDataParam.setGgygjtczb(bcgdXzqs.stream().filter(item -> EnumZBKType.YGJTCZB.toValue().equals(item.getZblx())).map(item -> BigDecimal.valueOf(item.getBcgdmj())).reduce(BigDecimal.ZERO, BigDecimal::add).doubleValue());
                Double ggycbkzbst = bcgdXzqs.stream().filter(item -> EnumZBKType.YCBKJZZB.toValue().equals(item.getZblx())).map(item -> BigDecimal.valueOf(item.getBcstmj())).reduce(BigDecimal.ZERO, BigDecimal::add).doubleValue();
                // A zero or negative sum is sent as 0.0.
                if (ggycbkzbst != null && ggycbkzbst > 0) {
                    ggDataParam.setGgstmj(ggycbkzbst);
                } else {
                    ggDataParam.setGgstmj(0.0);
                }

                ggDataParam.setGglscn(0.0); // 老产能
                List<ZBKOperateDetail> czmxList = mxDatasGroup.get(xzqdm);
                if (CollectionUtils.isNotEmpty(czmxList)) {
                    List<ZbczmxSyncParam> zbczmxSyncParams = new ArrayList<>();
                    Map<String, List<ZbczmxSyncParam>> mergeZbczmx = czmxList.stream().map(item -> {
                        ZbczmxSyncParam czmx = new ZbczmxSyncParam();
                        czmx.setLsh(item.getLsh_2());
                        czmx.setCzlx(item.getCzlx());
                        czmx.setCbzbxzqdm(item.getZbxzqdm());
                        czmx.setCzxzqdm(item.getCzxzqdm());
                        czmx.setZblx(item.getZblx());
                        czmx.setZbgm(item.getGdmj());
                        czmx.setStgm(item.getStmj());
                        czmx.setZy(item.getZy());
                        czmx.setCzrq(item.getDate());
                        czmx.setCzr(item.getUsername());
                        return czmx;
                    }).collect(Collectors.groupingBy(ZbczmxSyncParam::getZblx));
                    // 同一指标类型的明细合并面积，流水号取最小的
                    for (String key : mergeZbczmx.keySet()) {
                        List<ZbczmxSyncParam> temp = mergeZbczmx.get(key);
                        // With a null identity, the first element is copied into a new object, so
                        // the mapped items are not changed. Later elements add zbgm and stgm
                        // through BigDecimal, and a null value throws.
                        ZbczmxSyncParam reduce = temp.stream().reduce(null, (ZbczmxSyncParam a, ZbczmxSyncParam b) -> {
                            if (Objects.isNull(a)) {
                                a = new ZbczmxSyncParam();
                                BeanUtil.copyProperties(b, a);
                            } else {
                                a.setZbgm(BigDecimal.valueOf(a.getZbgm()).add(BigDecimal.valueOf(b.getZbgm())).doubleValue());
                                a.setStgm(BigDecimal.valueOf(a.getStgm()).add(BigDecimal.valueOf(b.getStgm())).doubleValue());
                            }
                            return a;
                        });
                        // Flow numbers are compared as Long, so "9" sorts before "10". A
                        // non-numeric lsh throws.
                        String lsh = temp.stream().map(ZbczmxSyncParam::getLsh).min(Comparator.comparing(Long::valueOf)).get();
                        reduce.setLsh(lsh);
                        zbczmxSyncParams.add(reduce);
                    }
                }
                ggData.add(ggDataParam);
            });
            zbgxSyncParam.setGgData(ggData);
            log.debug(xmid + "：5.2.6. 建设项目挂钩补充耕地指标信息（占补关系）挂钩请求参数：" + JSON.toJSONString(zbgxSyncParam));
            result = createHttp((JSONObject) JSON.toJSON(zbgxSyncParam), "/index/syncZbgxXfs");
            // If code is absent, unboxing the null Integer throws. The outer catch handles it and
            // the details stay at "1".
            if (10000 == result.getInteger("code")) {
                mxDatas.forEach(czmx -> {
                    czmx.setSyncFlag("2"); // 同步成功
                    czmx.setSyncTime(new Date());
                });
                zbkOperateDetailRepository.saveAll(mxDatas);
                log.info("成功挂钩单个项目syncZbgx,xmid：" + xmid);
            } else {
                // Back at "0", these details are picked up again by the next findByLshAndSyncFlag
                // query.
                mxDatas.forEach(czmx -> czmx.setSyncFlag("0")); // 同步失败，恢复到未同步的状态
                zbkOperateDetailRepository.saveAll(mxDatas);
            }
        } catch (Exception e) {
            log.error("错误挂钩单个项目syncZbgx,xmid：" + xmid + ";error:" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

}
