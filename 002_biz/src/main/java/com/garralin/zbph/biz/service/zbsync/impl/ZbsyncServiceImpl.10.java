package com.garralin.zbph.biz.service.zbsync.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKInputType;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKType;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOperateDetail;
import com.garralin.zbph.biz.dto.zbsync.UploadXmParam;
import com.garralin.zbph.biz.service.base.BaseTaskExecuteService;
import com.garralin.zbph.biz.service.zbsync.ZbsyncService;
import com.garralin.zbph.sys.domain.Dict2Values;
import com.garralin.zbph.sys.domain.DictValue;
import com.garralin.zbph.sys.service.DictService;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 和指标库同步接口实现类
 */
@Service
public class ZbsyncServiceImpl implements ZbsyncService, BaseTaskExecuteService {
    private static final Logger log = LoggerFactory.getLogger(ZbsyncServiceImpl.class);
    @Value("${project.zbsync.rkdk.zblxConvert:''}")
    private String rkdkZblxConvert;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    DictService dictService;

    private List<DictValue> xmlxDictValues;

    @Override
    public JSONObject saveOrUpdateXm(List<ZBKOperateDetail> sucessSyncCzmxs) {
        JSONObject result = new JSONObject();
        log.info("5.2.16. 上传项目/批次入库信息接口，参数：:{},czmxs:{}", sucessSyncCzmxs);
        try{
            if (sucessSyncCzmxs.size() > 0) {
                // Only records whose operation type matches ZBBBRK (ignoring case) and whose
                // getBjZblx result equals XFSRKBCGDZB are kept. Both branches below then split
                // them again by their own zblx, so records of any other zblx are not uploaded.
                List<ZBKOperateDetail> czmxs_1101_01 = sucessSyncCzmxs.stream().filter(czmx -> czmx.getCzlx()
                        .equalsIgnoreCase(EnumZBKInputType.ZBBBRK.toValue()) && (EnumZBKType.XFSRKBCGDZB.toValue().equals(getBjZblx(czmx.getZblx())))).collect(Collectors.toList());
                log.info("5.2.16. 上传项目/批次入库信息接口，参数：:{},czmxs_1101_01:{}", czmxs_1101_01);
                if (czmxs_1101_01.size() > 0) {
                    // The property default is the literal two-character text '' because Spring
                    // keeps placeholder defaults as written, so this comparison is how an unset
                    // conversion is detected. In that case each record is uploaded by its own
                    // zblx.
                    if (rkdkZblxConvert.equalsIgnoreCase("''")) {
                        List<ZBKOperateDetail> bcgdCzmxs = czmxs_1101_01.stream().filter(czmx -> (EnumZBKType.XFSRKBCGDZB.toValue().equals(czmx.getZblx())))
                                .collect(Collectors.toList());
                        saveOrUpdateXmBcgd(bcgdCzmxs);
                        List<ZBKOperateDetail> hfgdCzmxs = czmxs_1101_01.stream().filter(czmx -> (EnumZBKType.FFGDZB.toValue().equals(czmx.getZblx())))
                                .collect(Collectors.toList());
                        saveOrUpdateXmHfgd(hfgdCzmxs);
                    } else {
                        List<ZBKOperateDetail> bcgdCzmxs = czmxs_1101_01.stream().filter(czmx -> (EnumZBKType.XFSRKBCGDZB.toValue().equals(czmx.getZblx())))
                                .collect(Collectors.toList());
                        if (bcgdCzmxs.size() > 0) {
                            // The configured mapping picks which upload path the whole group
                            // takes. A mapping equal to neither XFSRKBCGDZB nor FFGDZB uploads
                            // nothing for this group.
                            String bcgdZblxMapping = getRkdkZblxConvertMap(EnumZBKType.XFSRKBCGDZB.toValue());
                            if (bcgdZblxMapping.equalsIgnoreCase(EnumZBKType.XFSRKBCGDZB.toValue())) {
                                saveOrUpdateXmBcgd(bcgdCzmxs);
                            } else if (bcgdZblxMapping.equalsIgnoreCase(EnumZBKType.FFGDZB.toValue())) {
                                saveOrUpdateXmHfgd(bcgdCzmxs);
                            }
                        }
                        List<ZBKOperateDetail> hfgdCzmxs = czmxs_1101_01.stream().filter(czmx -> (EnumZBKType.FFGDZB.toValue().equals(czmx.getZblx())))
                                .collect(Collectors.toList());
                        if (hfgdCzmxs.size() > 0) {
                            String hfgdZblxMapping = getRkdkZblxConvertMap(EnumZBKType.XFSRKBCGDZB.toValue());
                            if (hfgdZblxMapping.equalsIgnoreCase(EnumZBKType.XFSRKBCGDZB.toValue())) {
                                saveOrUpdateXmBcgd(hfgdCzmxs);
                            } else if (hfgdZblxMapping.equalsIgnoreCase(EnumZBKType.FFGDZB.toValue())) {
                                saveOrUpdateXmHfgd(hfgdCzmxs);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error("5.2.16. 上传项目/批次入库信息接口异常：{}", e.getMessage());
            e.printStackTrace();
        }
        // This object is never filled here; the upload responses are only logged by the helpers.
        return result;
    }

    /**
     * 5.2.16. 上传项目接口-补充耕地
     */
    private JSONObject saveOrUpdateXmBcgd(List<ZBKOperateDetail> bcgdCzmxs) {
        JSONObject result = new JSONObject();
        log.info("5.2.16. 上传项目/批次入库信息接口-补充耕地，参数：:{},czmxs:{}", bcgdCzmxs);
        try {
            if (bcgdCzmxs.size() > 0) {
                List<String> lshList = bcgdCzmxs.stream().map(ZBKOperateDetail::getLsh).collect(Collectors.toList());
                // This builds one placeholder per lsh, e.g. three lsh give "?,?,?". The values are
                // bound in the same order by lshList.toArray(). The size check above keeps the IN
                // list from being empty.
                String lshListStr = lshList.stream()
                        .map(lsh -> "?")
                        .collect(Collectors.joining(","));

                // The TO_CHAR pattern must stay in step with the parse pattern used for f_zbrksj
                // below, or DateUtils.parseDate throws.
                String getYsxxmxSql = "select rk.f_sid, ysxmxx.*,rk.f_zbrksj  from " +
                        " (select distinct tzzr.f_sid,tzzr.f_xmbh,TO_CHAR(tzzr.f_operdate, 'YYYY-MM-DD HH24:MI:SS') AS f_zbrksj " +
                        " from tb_zbph_zbk_rkmx tzzr where tzzr.f_sid in (" + lshListStr + ")) rk " +
                        " join tb_zbph_bcgdys_xmxx ysxmxx on rk.f_xmbh = ysxmxx.f_xmbh ";

                // An lsh with no matching project row in tb_zbph_bcgdys_xmxx produces no upload
                // entry. Several matching rows produce several entries with the same xmbh.
                List<Map<String, Object>> ysxxmxList = jdbcTemplate.queryForList(getYsxxmxSql, lshList.toArray());
                if (ysxxmxList.size() > 0) {
                    List<UploadXmParam> uploadXmParamList = new ArrayList<>();
                    for (Map<String, Object> ysxxmx : ysxxmxList) {
                        UploadXmParam uploadXmParam = new UploadXmParam();
                        // f_sid, f_xmmc, f_xzqdm, f_type, f_ys_gm_zgm and f_rk_bcgdmj must be
                        // non-null, because toString or parseDouble on them fails. That exception
                        // is caught below and the whole batch is skipped.
                        String lsh = ysxxmx.get("f_sid").toString();
                        ZBKOperateDetail czmx_1101_01 = bcgdCzmxs.stream().filter(czmx -> (lsh.equals(czmx.getLsh()))).findFirst().get();
                        if (czmx_1101_01 != null) {
                            // The project number sent is the detail's lsh_2, not the local f_xmbh.
                            uploadXmParam.setXmbh(czmx_1101_01.getLsh_2());
                        }
                        uploadXmParam.setXmmcpcmc(ysxxmx.get("f_xmmc").toString());
                        uploadXmParam.setXzqdm(ysxxmx.get("f_xzqdm").toString());
                        String xmlxKey = ysxxmx.get("f_type").toString();
                        // An f_type with no matching dictionary entry is sent as an empty string.
                        String xmlx = getXmlx(xmlxKey);
                        uploadXmParam.setXmlx(xmlx);           // 项目类型
                        uploadXmParam.setXmjszgm(Double.parseDouble(ysxxmx.get("f_ys_gm_zgm").toString()));
                        uploadXmParam.setBcgdmj(Double.parseDouble(ysxxmx.get("f_rk_bcgdmj").toString()));
                        // A missing rebuilt-cultivated-land area is sent as 0.0 rather than null.
                        if (ysxxmx.get("f_jzgdmj") != null) {
                            uploadXmParam.setJzgdmj(Double.parseDouble(ysxxmx.get("f_jzgdmj").toString()));
                        } else {
                            uploadXmParam.setJzgdmj(0.0);
                        }
                        // With no operation time, zbrksj stays unset and is sent as an explicit
                        // null.
                        if (ysxxmx.get("f_zbrksj") != null) {
                            String zbrksj = ysxxmx.get("f_zbrksj").toString();
                            Date zbrksjDate = DateUtils.parseDate(zbrksj, "yyyy-MM-dd HH:mm:ss");
                            uploadXmParam.setZbrksj(zbrksjDate);
                        }
                        uploadXmParamList.add(uploadXmParam);
                    }
                    // WriteMapNullValue keeps unset fields as null keys in the request, so the
                    // receiver sees every field of UploadXmParam.
                    String paramStr = JSON.toJSONString(uploadXmParamList, SerializerFeature.WriteMapNullValue);
                    JSONArray paramJson = JSONArray.parseArray(paramStr);
                    result = createHttpForArray(paramJson, "/index/saveOrUpdateXm");
                    log.info("5.2.16. 上传项目/批次入库信息接口返回结果：{}", result);
                    if (result.getInteger("code").intValue() == 10000) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 5.2.16. 上传项目接口-耗费耕地（图斑批量入库）
     */
    private JSONObject saveOrUpdateXmHfgd(List<ZBKOperateDetail> hfgdCzmxs) {
        JSONObject result = new JSONObject();
        log.info("5.2.16. 上传项目/批次入库信息接口-补充耕地，参数：:{},czmxs:{}", hfgdCzmxs);
        try {
            if (hfgdCzmxs.size() > 0) {
                List<String> lshList = hfgdCzmxs.stream().map(ZBKOperateDetail::getLsh).collect(Collectors.toList());
                String lshListStr = lshList.stream()
                        .map(lsh -> "?")
                        .collect(Collectors.joining(","));
                //图斑批量入库
                String getYsxxmxSql = "select rk.f_sid,rk.f_gdmj as f_bcgdmj,rk.f_zbrksj,tbrk.tbbh ,tbrk.xzqdm " +
                        "from " +
                        " (select distinct tzzr.f_sid,tzzr.f_xmbh,tzzr.f_gdmj,TO_CHAR(tzzr.f_operdate, 'YYYY-MM-DD HH24:MI:SS') AS f_zbrksj " +
                        " from tb_zbph_zbk_rkmx tzzr where tzzr.f_sid in (" + lshListStr + ")) rk " +
                        " join tb_zbph_tbrk_zbmx tbrk on rk.f_sid = tbrk.rksid ";

                // Rows come from the batch-patch table joined on rksid, so one lsh yields one
                // entry per patch row, named by its tbbh.
                List<Map<String, Object>> ysxxmxList = jdbcTemplate.queryForList(getYsxxmxSql, lshList.toArray());
                if (ysxxmxList.size() > 0) {
                    List<UploadXmParam> uploadXmParamList = new ArrayList<>();
                    for (Map<String, Object> ysxxmx : ysxxmxList) {
                        UploadXmParam uploadXmParam = new UploadXmParam();
                        String lsh = ysxxmx.get("f_sid").toString();
                        ZBKOperateDetail hfgdZbkOperateDetail = hfgdCzmxs.stream().filter(czmx -> (lsh.equals(czmx.getLsh()))).findFirst().get();
                        if (hfgdZbkOperateDetail != null) {
                            uploadXmParam.setXmbh(hfgdZbkOperateDetail.getLsh_2());
                        }
                        uploadXmParam.setXmmcpcmc(ysxxmx.get("tbbh").toString());
                        uploadXmParam.setXzqdm(ysxxmx.get("xzqdm").toString());
                        // Batch entries always carry this fixed type text instead of a dictionary
                        // lookup.
                        String xmlx = "批次入库项目";
                        uploadXmParam.setXmlx(xmlx);
                        // All three area fields take the same rkmx f_gdmj value, aliased as
                        // f_bcgdmj in the query.
                        uploadXmParam.setXmjszgm(Double.parseDouble(ysxxmx.get("f_bcgdmj").toString()));
                        uploadXmParam.setBcgdmj(Double.parseDouble(ysxxmx.get("f_bcgdmj").toString()));
                        uploadXmParam.setJzgdmj(Double.parseDouble(ysxxmx.get("f_bcgdmj").toString()));
                        if (ysxxmx.get("f_zbrksj") != null) {
                            String zbrksj = ysxxmx.get("f_zbrksj").toString();
                            Date zbrksjDate = DateUtils.parseDate(zbrksj, "yyyy-MM-dd HH:mm:ss");
                            uploadXmParam.setZbrksj(zbrksjDate);
                        }
                        uploadXmParamList.add(uploadXmParam);
                    }
                    String paramStr = JSON.toJSONString(uploadXmParamList, SerializerFeature.WriteMapNullValue);
                    JSONArray paramJson = JSONArray.parseArray(paramStr);
                    result = createHttpForArray(paramJson, "/index/saveOrUpdateXm");
                    log.info("5.2.16. 上传项目/批次入库信息接口返回结果：{}", result);
                    if (result.getInteger("code").intValue() == 10000) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    private String getXmlx(String xmlxKey) {
        String xmlx = "";
        // A non-empty cached list is searched first. Otherwise the "projectType-bcgd" dictionary
        // is queried on each call and only its first result's values are searched.
        if (!CollectionUtils.isEmpty(this.xmlxDictValues)) {
            for (DictValue dictValue : this.xmlxDictValues) {
                if (xmlxKey.equals(dictValue.getItemValue())) {
                    xmlx = dictValue.getItemText();
                    break;
                }
            }
        }else{
            // The start argument is passed to the dictionary query as 1.
            int start = 1;
            String keys = "projectType-bcgd";
            List<Dict2Values> dictResults = dictService.queryDictValuesByDictKeys(keys, start);
            if(dictResults.size()>0){
                List<DictValue> xmlxDictValues = dictResults.get(0).getDictValues();
                for(DictValue dictValue:xmlxDictValues){
                    if(xmlxKey.equals(dictValue.getItemValue())){
                        xmlx = dictValue.getItemText();
                        break;
                    }
                }
            }
        }
        // The first entry whose item value equals the key wins. No match returns an empty string.
        return xmlx;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public JSONObject checkAndInsertXzq(String regionCode, String regionName) {
        log.info("5.2.16校验行政区划新增、修改接口，参数：regionCode:{},regionName:{}", regionCode, regionName);
        JSONObject paramJson = new JSONObject();
        paramJson.put("regionCode", regionCode);
        paramJson.put("regionName", regionName);
        // The platform response is returned as-is. A response without a code field makes
        // getInteger return null, and intValue then throws.
        JSONObject result = createHttp(paramJson, "/index/checkAndInsert", false);
        log.info("5.2.16新增或修改行政区划接口返回结果：{}", result);
        if (result.getInteger("code").intValue() == 200) {
        }
        return result;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public JSONObject deleteByCodes(String codes) {
        log.info("5.2.18. 删除行政区划接口参数：codes:{}", codes);
        JSONObject paramJson = new JSONObject();
        paramJson.put("codes", codes);
        JSONObject result = createHttp(paramJson, "/index/deleteByCodes", false);
        log.info("5.2.18. 删除行政区划接口返回结果：{}", result);
        if (result.getInteger("code").intValue() == 200) {
        }
        return result;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public JSONObject zbczmxSubmit(String ids) {
        log.info("5.2.20. 获取部级操作明细后指标确认接口：ids:{}", ids);
        JSONObject paramJson = new JSONObject();
        paramJson.put("ids", ids);
        JSONObject result = createHttp(paramJson, "/index/zbczmxSubmit");
        log.info("5.2.20. 获取部级操作明细后指标确认接口：{}", result);
        if (result.getInteger("code").intValue() == 200) {
        }
        return result;
    }

}
