package com.garralin.zbph.biz.service.zbsync.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.base.metadata.service.ModelManageService;
import com.garralin.zbph.biz.dao.zbkmanager.ZBKBaseDetailRepository;
import com.garralin.zbph.biz.dao.zbkmanager.ZBKConfigDetailRepository;
import com.garralin.zbph.biz.dao.zbkmanager.ZBKOperateDetailRepository;
import com.garralin.zbph.biz.dao.zbkmanager.ZBKRkmxQdlRepository;
import com.garralin.zbph.biz.dao.zbsync.JczbkSyncRepository;
import com.garralin.zbph.biz.dao.zbsync.QdlxxSyncRepository;
import com.garralin.zbph.biz.dao.zbsync.ZbczmxSyncRepository;
import com.garralin.zbph.biz.dao.zbsync.ZbsxSyncRepository;
import com.garralin.zbph.biz.dao.zbtj.ZbdjMxRepository;
import com.garralin.zbph.biz.dao.zbtj.ZbhjMxRepository;
import com.garralin.zbph.biz.dto.zbsync.BcgddlmxSyncParam;
import com.garralin.zbph.biz.dto.zbsync.JczbkSyncParam;
import com.garralin.zbph.biz.dto.zbsync.ZbczmxSyncParam;
import com.garralin.zbph.biz.dto.zbsync.ZbgxGgDataParam;
import com.garralin.zbph.biz.dto.zbsync.ZbgxSyncParam;
import com.garralin.zbph.biz.service.base.BaseLshService;
import com.garralin.zbph.biz.service.base.BaseTaskExecuteService;
import com.garralin.zbph.biz.service.base.BaseTaskManageService;
import com.garralin.zbph.biz.service.xfsbcgdys.XfsbcgdYsManageService;
import com.garralin.zbph.biz.service.xfstbrk.ZbkTbrkManagerService;
import com.garralin.zbph.biz.service.zbkhandler.ZbkFreezeHandler;
import com.garralin.zbph.biz.service.zbkhandler.ZbkSubtractionHandler;
import com.garralin.zbph.biz.service.zbkmanager.ZBKInputDetailService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKManagerService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKOutputDetailService;
import com.garralin.zbph.biz.service.zbktj.ZbkgltjGsService;
import com.garralin.zbph.biz.service.zbktj.impl.ZbkgltjServiceImpl;
import com.garralin.zbph.biz.service.zbsync.BjjkqqjlSyncService;
import com.garralin.zbph.biz.service.zbsync.UsermanageService;
import com.garralin.zbph.biz.service.zbsync.ZbsyncService;
import com.garralin.zbph.biz.service.zbtj.dj.ZbdjService;
import com.garralin.zbph.biz.service.zbtj.hj.ZbhjManageService;
import com.garralin.zbph.biz.service.zbtj.hj.ZbhjService;
import com.garralin.zbph.biz.service.zbtj.hz.ZbhzService;
import com.garralin.zbph.biz.service.zgck.ZgckXmxxService;
import com.garralin.zbph.biz.service.zgck.impl.ZgckBcgdXzqDetailServiceImpl;
import com.garralin.zbph.biz.supoort.GeoserverUtil;
import com.garralin.zbph.sys.domain.DictValue;
import com.garralin.zbph.sys.service.DictService;
import com.garralin.zbph.sys.service.RegionService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Sync service that also runs as a base task. It translates local indicator types and region codes
 * into those used by the sync interface, using JSON mappings read from project.zbsync.*
 * properties.
 */
@Service
public class ZbsyncServiceImpl implements ZbsyncService, BaseTaskExecuteService {

    private static final Logger log = LoggerFactory.getLogger(ZbsyncServiceImpl.class);

    @Value("${project.zbsync.url:''}")
    protected String url;

    /**
     * JSON object whose keys are Bj indicator types and whose values are arrays of local (zbph)
     * types, e.g. {"A":["x","y"]}. Both getBjZblx and getBjZblxMap read it.
     */
    @Value("${project.zbsync.mapping.zblx:''}")
    private String zblxMapping;

    /**
     * JSON object keyed by virtual region code. Each value is an object whose "xzqdm" and "xzqmc"
     * fields give the real code and name.
     */
    @Value("${project.zbsync.mapping.virtual.xzq:''}")
    private String virtualXzqMapping;

    /**
     * Same shape as the virtual region mapping, but only the "xzqdm" field is read.
     */
    @Value("${project.zbsync.mapping.jzzb.xzq:''}")
    private String jzzbXzqMapping;

    /**
     * Comma-separated indicator types. Entries are compared exactly, so spaces around the commas
     * become part of the entry.
     */
    @Value("${project.zbsync.nonSync.zblx:''}")
    private String zblxNonSync;

    //冗余地块指标类型转换，多对一
    @Value("${project.zbsync.rkdk.zblxConvert:''}")
    private String rkdkZblxConvert;

    @Value("${project.zbsync.qdlyear.default:true}")
    private Boolean qdlDefaultYear;

    @Value("${project.fxfw.service.qdl:'GDZBPH_TDLYXZ_SD_LAST'}")
    private String qdlService;

    @Value("${project.zbsync.qdldksize:100}")
    private String qdlDksize;

    @Value("${project.zbsync.qdlyzfxtolerance:0.01}")
    private String qdlyzfxtolerance;

    @Value("${project.zbsync.nonSync.zbnd:'2026'}")
    protected String defaultZbnd;

    @Value("${project.zbsync.jzfs:1}")
    protected String zbsyncJzfs;

    /**
     * This property has no default, so it must be set for the bean to be created.
     */
    @Value("${project.zbsync.nonSync.xzqdm}")
    protected String defaultXzqdm;

    @Autowired
    private UsermanageService usermanageService;

    @Autowired
    private BaseTaskManageService baseTaskManageService;

    @Autowired
    private ZBKManagerService zbkManagerService;

    @Autowired
    private BaseLshService baseSidService;

    @Autowired
    private ZBKOperateDetailRepository zbkOperateDetailRepository;

    @Autowired
    private ZBKOutputDetailService zbkOutputDetailService;

    @Autowired
    private ZBKInputDetailService zbkInputDetailService;

    @Autowired
    private ZbkgltjServiceImpl zbkgltjService;

    @Autowired
    private ZbkgltjGsService zbkgltjGsService;

    @Autowired
    private ZBKConfigDetailRepository zbkConfigDetailRepository;

    @Autowired
    private BjjkqqjlSyncService bjjkqqjlSyncService;

    @Autowired
    private ZbsxSyncRepository zbsxSyncRepository;

    @Autowired
    private ZgckXmxxService zgckXmxxService;

    @Autowired
    private ZgckBcgdXzqDetailServiceImpl zgckBcgdXzqDetailService;

    @Autowired
    private ZBKBaseDetailRepository zbkBaseDetailRepository;

    @Autowired
    private RegionService regionService;

    @Autowired
    private ZbczmxSyncRepository zbczmxSyncRepository;

    @Autowired
    private JczbkSyncRepository jczbkSyncRepository;

    @Autowired
    private QdlxxSyncRepository qdlxxSyncRepository;

    @Autowired
    private ModelManageService modelManageService;

    @Autowired
    private ZbhjService zbhjService;

    @Autowired
    private ZbhjMxRepository zbhjMxRepository;

    @Autowired
    private ZbdjService zbdjService;

    @Autowired
    private ZbdjMxRepository zbdjMxRepository;

    @Autowired
    private ZbkSubtractionHandler zbkSubtractionHandler;

    @Autowired
    private ZbkFreezeHandler zbkFreezeHandler;

    @Autowired
    XfsbcgdYsManageService xfsbcgdYsManageService;

    @Autowired
    ZbhjManageService zbhjManageService;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private GeoserverUtil geoserverUtil;
    @Autowired
    ZBKRkmxQdlRepository zbkRkmxQdlRepository;

    @Autowired
    ZbkTbrkManagerService zbkTbrkManagerService;

    @Autowired
    DictService dictService;

    @Autowired
    ZbhzService zbhzService;

    /**
     * These caches are built from the mapping properties on first use and then reused. An empty
     * map counts as not built, so a config with no entries is parsed again on every call.
     */
    private Map<String, String> zblxMap;

    private Map<String, List<String>> zblxBjMap;

    private List<String> nonSyncZblxs;

    private Map<String, String> realXzqdmMap;

    private Map<String, String> realXzqmcMap;

    private Map<String, String> jzzbXzqdmMap;

    private Map<String, String> rkdkZblxConvertMap;

    private List<DictValue> xmlxDictValues;

    /**
     * Reverse lookup from a local type to its Bj key. With {"A":["x","y"]}, "y" gives "A". If a
     * local type is listed under several keys, the key iterated last wins, because put overwrites.
     * An unmapped type gives null.
     */
    private String getBjZblx(String zblx) {
        if (MapUtils.isEmpty(zblxMap)) {
            zblxMap = new HashMap<>();
            JSONObject jsonObject = JSON.parseObject(zblxMapping);
            for (String key : jsonObject.keySet()) {
                JSONArray jsonArray = jsonObject.getJSONArray(key);
                jsonArray.forEach(item -> {
                    String s = zblxMap.put(item.toString(), key);
                });
            }
        }
        return zblxMap.get(zblx);
    }

    /**
     * Rewrites virtual region codes in a request body before it is sent to interfacePath. Only the
     * two Xfs sync paths are changed. Every other listed path passes the body through as is, and
     * an unlisted path throws IllegalArgumentException.
     */
    private JSONObject handleVirtualXzqdm(JSONObject jsonObject, String interfacePath) {
        JSONObject reqParam = new JSONObject();
        reqParam = jsonObject;//默认不处理
        switch (interfacePath) {
            case "/index/getZbsx":
                break;
            case "/index/uploadSxzbsx":
                break;
            case "/index/syncZbczmx":
                break;
            case "/index/syncBcgddlmx":
                break;
            case "/index/cxggZbgx":
                break;
            case "/index/hxZbgx":
                break;
            case "/index/getAllzb":
                break;
            case "/index/getAllzbczmx":
                break;
            case "/index/getHistoryDetails":
                break;
            case "/index/getCarryoverIndex":
                break;
            case "/index/syncJzzbbZsh":
                break;
            case "/index/readZip":
                break;
            case "/index/reduceLandZip":
                break;
            case "/index/saveOrUpdateXm":
                break;
            case "/index/checkAndInsert":
                break;
            case "/index/deleteByCodes":
                break;
            case "/index/updateIndicatorIssuance":
                break;
            case "/index/zbczmxSubmit":
                break;
            case "/index/syncJczbkXfs":
                // The body is round-tripped through JSON into a typed object, and the returned
                // body is rebuilt from that object. Fields the param class does not declare are
                // therefore dropped from the request.
                JczbkSyncParam jczbkSyncParam = JSON.parseObject(JSON.toJSONString(jsonObject), JczbkSyncParam.class);
                List<ZbczmxSyncParam> mxData = jczbkSyncParam.getMxData();
                List<ZbczmxSyncParam> mxDataNew = new ArrayList<>();
                // Both the detail codes and their nested qdlData codes are mapped. A null or empty
                // mxData is left as it came.
                if (mxData != null && mxData.size() > 0) {
                    for (ZbczmxSyncParam zbczmxSyncParam : mxData) {
                        zbczmxSyncParam.setCbzbxzqdm(getBjxzqdm(zbczmxSyncParam.getCbzbxzqdm()));
                        zbczmxSyncParam.setCzxzqdm(getBjxzqdm(zbczmxSyncParam.getCzxzqdm()));
                        List<BcgddlmxSyncParam> qdlData = zbczmxSyncParam.getQdlData();
                        List<BcgddlmxSyncParam> qdlDataNew = new ArrayList<>();
                        if (qdlData != null && qdlData.size() > 0) {
                            for (BcgddlmxSyncParam qdl : qdlData) {
                                qdl.setZbxzqdm(getBjxzqdm(qdl.getZbxzqdm()));
                                qdl.setCzxzqdm(getBjxzqdm(qdl.getCzxzqdm()));
                                qdlDataNew.add(qdl);
                            }
                        }
                        zbczmxSyncParam.setQdlData(qdlDataNew);
                        mxDataNew.add(zbczmxSyncParam);
                    }
                    jczbkSyncParam.setMxData(mxDataNew);
                }
                // The top-level xzqdm is mapped even when mxData is empty.
                jczbkSyncParam.setXzqdm(getBjxzqdm(jczbkSyncParam.getXzqdm()));
                log.debug(":5.2.3. 基础指标库信息同步发送请求,虚拟行政区映射后：" + JSON.toJSON(jczbkSyncParam));
                reqParam = (JSONObject) JSON.toJSON(jczbkSyncParam);
                break;
            case "/index/syncZbgxXfs":
                ZbgxSyncParam zbgxSyncParam = JSON.parseObject(JSON.toJSONString(jsonObject), ZbgxSyncParam.class);
                List<ZbgxGgDataParam> ggData = zbgxSyncParam.getGgData();
                List<ZbgxGgDataParam> ggDataNew = new ArrayList<>();
                // In ggData items only zbxzqdm is mapped. A null or empty ggData is left as it
                // came.
                if (ggData != null && ggData.size() > 0) {
                    for (ZbgxGgDataParam zbgxGgDataParam : ggData) {
                        zbgxGgDataParam.setZbxzqdm(getBjxzqdm(zbgxGgDataParam.getZbxzqdm()));
                        ggDataNew.add(zbgxGgDataParam);
                    }
                    zbgxSyncParam.setGgData(ggDataNew);
                }
                log.debug("5.2.6. 建设项目挂钩补充耕地指标信息（占补关系）挂钩请求参数,虚拟行政区映射后：" + JSON.toJSON(zbgxSyncParam));
                reqParam = (JSONObject) JSON.toJSON(zbgxSyncParam);
                break;
            default:
                throw new IllegalArgumentException("接口路径不存在");
        }
        return reqParam;
    }

    /**
     * Maps a virtual region code to its real one. The input comes back unchanged when no mapping
     * is configured, when the code is unmapped, or when its mapped "xzqdm" is empty. A null input
     * comes back as null.
     */
    private String getBjxzqdm(String virtualXzqdm) {
        String realXzqdm = virtualXzqdm;
        // An unset property arrives as the two-character string '' because the placeholder default
        // is taken literally. That value, like null, means no mapping is configured.
        if (virtualXzqMapping != null && !virtualXzqMapping.equalsIgnoreCase("''")) {
            if (MapUtils.isEmpty(this.realXzqdmMap)) {
                this.realXzqdmMap = new HashMap<>();
                JSONObject jsonObject = JSON.parseObject(virtualXzqMapping);
                if (jsonObject.size() > 0) {
                    for (String key : jsonObject.keySet()) {
                        JSONObject value = jsonObject.getJSONObject(key);
                        this.realXzqdmMap.put(key, value.getString("xzqdm"));
                    }
                }
            }
            String xzqdmResult = this.realXzqdmMap.get(virtualXzqdm);
            if (xzqdmResult != null && !xzqdmResult.equalsIgnoreCase("")) {
                realXzqdm = xzqdmResult;
            }
        }
        return realXzqdm;
    }

    /**
     * Same lookup as getBjxzqdm, but against jzzbXzqMapping. Unmapped codes and empty mapped
     * values fall back to the input.
     */
    private String getJzzbxzqdm(String gjXzqdm){
        String realXzqdm = gjXzqdm;
        if(MapUtils.isEmpty(this.jzzbXzqdmMap)){
            this.jzzbXzqdmMap = new HashMap<>();
            JSONObject jsonObject = JSON.parseObject(jzzbXzqMapping);
            if (jsonObject.size() > 0) {
                for (String key : jsonObject.keySet()) {
                    JSONObject value = jsonObject.getJSONObject(key);
                    this.jzzbXzqdmMap.put(key, value.getString("xzqdm"));
                }
            }
        }
        String xzqdmResult = this.jzzbXzqdmMap.get(gjXzqdm);
            if (xzqdmResult != null && !xzqdmResult.equalsIgnoreCase("")) {
                realXzqdm = xzqdmResult;
            }

        return realXzqdm;
    }

    /**
     * 按配置的多对一映射转换指标类型
     * @param zblx 指标类型
     * @return 转换后的指标类型，无映射时返回原值
     */
    private String getRkdkZblxConvertMap(String zblx){
        String convertZblx = zblx;
        if (!rkdkZblxConvert.equalsIgnoreCase("")){
            if (MapUtils.isEmpty(this.rkdkZblxConvertMap)) {
                this.rkdkZblxConvertMap = new HashMap<>();
                // Keys are source types, and each value is an object whose "zblx" field is the
                // target. Several keys may share one target.
                JSONObject jsonObject = JSON.parseObject(rkdkZblxConvert);
                if(jsonObject.size() > 0){
                    for(String key : jsonObject.keySet()){
                        JSONObject value = jsonObject.getJSONObject(key);
                        this.rkdkZblxConvertMap.put(key,value.getString("zblx"));
                    }
                }
            }
            String zblxResult = this.rkdkZblxConvertMap.get(zblx);
            if (zblxResult!=null && !zblxResult.equalsIgnoreCase("")){
                convertZblx = zblxResult;
            }

        }
    return  convertZblx;
    }

    /**
     * Unlike getBjxzqdm, there is no fallback here: an unmapped code gives null, not the input.
     */
    private String getBjxzqmc(String virtualXzqdm) {
        if (MapUtils.isEmpty(this.realXzqmcMap)) {
            this.realXzqmcMap = new HashMap<>();
            JSONObject jsonObject = JSON.parseObject(virtualXzqMapping);
            if (jsonObject.size() > 0) {
                for (String key : jsonObject.keySet()) {
                    JSONObject value = jsonObject.getJSONObject(key);
                    this.realXzqmcMap.put(key, value.getString("xzqmc"));
                }
            }
        }
        return this.realXzqmcMap.get(virtualXzqdm);
    }

    /**
     * Forward lookup from a Bj key to its list of local types, e.g. "A" gives ["x","y"]. A key
     * that is absent gives null.
     */
    private List<String> getBjZblxMap(String zblx) {
        if (MapUtils.isEmpty(zblxBjMap)) {
            zblxBjMap = new HashMap<>();
            JSONObject jsonObject = JSON.parseObject(zblxMapping);
            for (String key : jsonObject.keySet()) {
                JSONArray jsonArray = jsonObject.getJSONArray(key);
                List<String> zbphZblxs = new ArrayList<>();
                jsonArray.forEach(item -> {
                    zbphZblxs.add(item.toString());
                });

                zblxBjMap.put(key, zbphZblxs);
            }
        }
        return zblxBjMap.get(zblx);
    }

    /**
     * True only for an exact match against one of the comma-separated entries in zblxNonSync.
     */
    private boolean isNonSync(String zblx) {
        if (CollectionUtils.isEmpty(nonSyncZblxs) && StringUtils.isNotBlank(zblxNonSync)) {
            // Arrays.asList gives a fixed-size list. The split result is cached for later calls.
            nonSyncZblxs = Arrays.asList(zblxNonSync.split(","));
        }
        return nonSyncZblxs.contains(zblx);
    }

}
