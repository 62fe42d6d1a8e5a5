/*
 * Exchanges data between the local zb library and a remote HTTP service under /index/... paths,
 * pushing local operation details, projects, parcel zips and base figures, and storing what comes
 * back. Every outbound call goes through createHttp or createHttpForArray: the body may first be
 * remapped by handleVirtualXzqdm, a BjjkqqjlSyncDetail request record is saved, and the request
 * either goes into an asynchronous exchange task or is encrypted and posted with token headers.
 * The exchange task re-enters through execute. syncJczbk is the main batch path: it moves unsynced
 * ZBKOperateDetail rows from flag "0" to "1", sends each one, marks it "2" or "3", and then passes
 * the successes to the zip, project, hook and unhook uploaders. Lookup maps parsed from JSON
 * configuration strings are instance fields, filled on first use and reused after that. Other
 * methods load the latest tb_zbph_sync_jzzb figures into the local library or report them
 * upstream.
 */
package com.garralin.zbph.biz.service.zbsync.impl;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;
import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garralin.base.metadata.service.ModelManageService;
import com.garralin.zbph.biz.constant.base.ConfigConstant;
import com.garralin.zbph.biz.constant.base.EnumLshType;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKInputMethod;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKInputType;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKOutputType;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKType;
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
import com.garralin.zbph.biz.domain.base.BaseTaskManage;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKBaseDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKConfigDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKInputDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOperateDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOutputDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKRkmxQdl;
import com.garralin.zbph.biz.domain.zbktj.ZbkgltjGs;
import com.garralin.zbph.biz.domain.zbsync.BjjkqqjlSyncDetail;
import com.garralin.zbph.biz.domain.zbsync.JczbkSyncDetail;
import com.garralin.zbph.biz.domain.zbsync.JzzbbZshSync;
import com.garralin.zbph.biz.domain.zbsync.QdlxxSyncDetail;
import com.garralin.zbph.biz.domain.zbsync.ZbczmxSyncDetail;
import com.garralin.zbph.biz.domain.zbsync.ZbsxSyncDetail;
import com.garralin.zbph.biz.domain.zbtj.Zbdj;
import com.garralin.zbph.biz.domain.zbtj.ZbdjMx;
import com.garralin.zbph.biz.domain.zbtj.Zbhj;
import com.garralin.zbph.biz.domain.zbtj.ZbhjMx;
import com.garralin.zbph.biz.domain.zbtj.Zbhz;
import com.garralin.zbph.biz.domain.zgck.ZgckBcgdXzqDetail;
import com.garralin.zbph.biz.domain.zgck.ZgckXmxx;
import com.garralin.zbph.biz.dto.base.TaskBlockDTO;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKInputDTO;
import com.garralin.zbph.biz.dto.zbsync.BcgddlmxSyncParam;
import com.garralin.zbph.biz.dto.zbsync.JczbkSyncParam;
import com.garralin.zbph.biz.dto.zbsync.SxzbsxChildParam;
import com.garralin.zbph.biz.dto.zbsync.SxzbsxSyncParam;
import com.garralin.zbph.biz.dto.zbsync.UploadXmParam;
import com.garralin.zbph.biz.dto.zbsync.ZbSyncTaskParam;
import com.garralin.zbph.biz.dto.zbsync.ZbczmxSyncParam;
import com.garralin.zbph.biz.dto.zbsync.ZbgxCxggParam;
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
import com.garralin.zbph.biz.supoort.FileManageUtil;
import com.garralin.zbph.biz.supoort.GeoserverUtil;
import com.garralin.zbph.sys.domain.Dict2Values;
import com.garralin.zbph.sys.domain.DictValue;
import com.garralin.zbph.sys.domain.Region;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.service.DictService;
import com.garralin.zbph.sys.service.RegionService;
import com.google.common.collect.Lists;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service that also implements BaseTaskExecuteService, so the task framework can call
 * execute with the ZbSyncTaskParam that swap builds. Its lookup maps are instance fields that are
 * filled on first use and then reused across calls.
 */
@Service
public class ZbsyncServiceImpl implements ZbsyncService, BaseTaskExecuteService {


    private static final Logger log = LoggerFactory.getLogger(ZbsyncServiceImpl.class);

    /**
     * Base address that is prefixed to every request path. When the placeholder is unset, Spring
     * injects the literal two-character text '' with the quotes included. That is why the mapping
     * properties below are compared with "''" to mean "not configured".
     */
    @Value("${project.zbsync.url:''}")
    protected String url;

    /**
     * JSON object whose keys are remote zblx values and whose values are arrays of local zblx
     * values, for example {"R":["L1","L2"]}. getBjZblx reads it backwards, from local to remote.
     * getBjZblxMap reads it forwards, from remote to a list of local values.
     */
    @Value("${project.zbsync.mapping.zblx:''}")
    private String zblxMapping;

    /**
     * JSON object keyed by a code, where each value holds "xzqdm" and "xzqmc". When the property
     * is anything other than '', every createHttp call passes its body through handleVirtualXzqdm.
     * getBjxzqdm and getBjxzqmc also read this property.
     */
    @Value("${project.zbsync.mapping.virtual.xzq:''}")
    private String virtualXzqMapping;

    /**
     * Has the same shape as the virtual mapping. Only getJzzbxzqdm uses it, to rewrite the f_xzqdm
     * values read from tb_zbph_sync_jzzb before they are stored or reported.
     */
    @Value("${project.zbsync.mapping.jzzb.xzq:''}")
    private String jzzbXzqMapping;

    /**
     * Comma-separated zblx values that isNonSync excludes. The text is split on commas without
     * trimming, so "A, B" yields "A" and " B".
     */
    @Value("${project.zbsync.nonSync.zblx:''}")
    private String zblxNonSync;

    //冗余地块指标类型转换，多对一
    @Value("${project.zbsync.rkdk.zblxConvert:''}")
    private String rkdkZblxConvert;

    /**
     * When false, getZbkQdlFromYzfxSub adds "yearmonth" to the overlay request, set to the
     * parcels' year minus one. When true, that parameter is left out of the request.
     */
    @Value("${project.zbsync.qdlyear.default:true}")
    private Boolean qdlDefaultYear;

    /**
     * Service name passed to geoserverUtil.httpCreateByType for the "yzfx" overlay request, which
     * returns the qdl pieces for each parcel.
     */
    @Value("${project.fxfw.service.qdl:GDZBPH_TDLYXZ_SD_LAST}")
    private String qdlService;

    /**
     * Maximum number of parcels sent in one overlay request. It is kept as text and parsed with
     * Integer.valueOf in getZbkQdlFromYzfx, so a non-numeric value fails at that point.
     */
    @Value("${project.zbsync.qdldksize:100}")
    private String qdlDksize;

    /**
     * Relative tolerance used by isEqualQdlmj. A value of 0.01 lets the summed pieces differ from
     * f_gdmj by 1% of f_gdmj.
     */
    @Value("${project.zbsync.qdlyzfxtolerance:0.01}")
    private String qdlyzfxtolerance;

    @Value("${project.zbsync.nonSync.zbnd:2026}")
    protected String defaultZbnd;

    /**
     * Copied unchanged into JczbkSyncParam.jzfs for every base-library sync.
     */
    @Value("${project.zbsync.jzfs:1}")
    protected String zbsyncJzfs;

    /**
     * Has no default, so the property must be defined for the bean to be created.
     * setXmXzqdmForZbgx sends it as the "sheng" value of every hook request.
     */
    @Value("${project.zbsync.nonSync.xzqdm}")
    protected String defaultXzqdm;

    /**
     * Supplies "key", "token" and "authorization" through getUserInfo, and encrypts the request
     * bodies on the direct HTTP path.
     */
    @Autowired
    private UsermanageService usermanageService;

    /**
     * Creates and polls the asynchronous tasks that swap uses when exchange mode is on.
     */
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

    /**
     * Builds and saves one request record per outbound call, holding the path, the serialized
     * parameters and either the reply or the error text.
     */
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
     * Reverse zblx lookup from a local value to its remote key. getBjZblx fills it from
     * zblxMapping.
     */
    private Map<String, String> zblxMap;

    /**
     * Forward lookup from a remote key to its list of local values. getBjZblxMap fills it from the
     * same JSON.
     */
    private Map<String, List<String>> zblxBjMap;

    /**
     * Parsed form of zblxNonSync, filled by isNonSync while it is empty.
     */
    private List<String> nonSyncZblxs;

    /**
     * Map from code to "xzqdm" taken from virtualXzqMapping, filled by getBjxzqdm.
     */
    private Map<String, String> realXzqdmMap;

    /**
     * Map from code to "xzqmc" taken from virtualXzqMapping, filled by getBjxzqmc.
     */
    private Map<String, String> realXzqmcMap;

    /**
     * Map from code to "xzqdm" taken from jzzbXzqMapping, filled by getJzzbxzqdm.
     */
    private Map<String, String> jzzbXzqdmMap;

    /**
     * Map from local zblx to target zblx taken from the rkdk conversion property, filled by
     * getRkdkZblxConvertMap.
     */
    private Map<String, String> rkdkZblxConvertMap;

    /**
     * Project-type dictionary values that getXmlx searches first. While this list is empty,
     * getXmlx queries dictService instead.
     */
    private List<DictValue> xmlxDictValues;

    /**
     * Maps a local zblx to its remote key by inverting zblxMapping, so {"R":["L1","L2"]} gives
     * L1→R and L2→R. If a local value is listed under two keys, the key iterated last overwrites
     * the earlier one. Unknown values return null. The map is rebuilt whenever it is empty, so a
     * mapping with no keys is parsed again on every call.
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
     * Rewrites the codes in the request body for the two paths whose payloads carry them. Every
     * other listed path passes through unchanged, and an unlisted path throws
     * IllegalArgumentException. createHttp calls this before its try block, so that exception
     * reaches the caller instead of becoming a code-500 reply.
     */
    private JSONObject handleVirtualXzqdm(JSONObject jsonObject, String interfacePath) {
        JSONObject reqParam = new JSONObject();
        // The pass-through paths return the caller's own object, not a copy.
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
                // Round-trips the body through a JSON string into the typed param so the nested
                // lists can be edited. This creates new objects and leaves the caller's JSONObject
                // untouched.
                JczbkSyncParam jczbkSyncParam = JSON.parseObject(JSON.toJSONString(jsonObject), JczbkSyncParam.class);
                List<ZbczmxSyncParam> mxData = jczbkSyncParam.getMxData();
                List<ZbczmxSyncParam> mxDataNew = new ArrayList<>();
                if (mxData != null && mxData.size() > 0) {
                    for (ZbczmxSyncParam zbczmxSyncParam : mxData) {
                        // Both code fields of each mx entry, and of each nested qdl entry, go
                        // through getBjxzqdm, which leaves unmapped codes unchanged.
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
                        // A null qdlData becomes an empty list here, so it is serialized as []
                        // rather than null.
                        zbczmxSyncParam.setQdlData(qdlDataNew);
                        mxDataNew.add(zbczmxSyncParam);
                    }
                    jczbkSyncParam.setMxData(mxDataNew);
                }
                // The top-level xzqdm is mapped after the detail lists. If mxData is null or
                // empty, this is the only field that changes.
                jczbkSyncParam.setXzqdm(getBjxzqdm(jczbkSyncParam.getXzqdm()));
                log.debug(":5.2.3. 基础指标库信息同步发送请求,虚拟行政区映射后：" + JSON.toJSON(jczbkSyncParam));
                reqParam = (JSONObject) JSON.toJSON(jczbkSyncParam);
                break;
            case "/index/syncZbgxXfs":
                // Only zbxzqdm inside each ggData entry is remapped. The project-level sheng, shi,
                // xian and czxzqdm are sent as built.
                ZbgxSyncParam zbgxSyncParam = JSON.parseObject(JSON.toJSONString(jsonObject), ZbgxSyncParam.class);
                List<ZbgxGgDataParam> ggData = zbgxSyncParam.getGgData();
                List<ZbgxGgDataParam> ggDataNew = new ArrayList<>();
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
                // While the virtual mapping is configured, a path must appear as a case here
                // before createHttp can send it; any other path ends in this exception.
                throw new IllegalArgumentException("接口路径不存在");
        }
        return reqParam;
    }

    /**
     * Returns the mapped code only when the virtual mapping is configured, the code is a key, and
     * its "xzqdm" is non-empty; otherwise the input comes back unchanged. With
     * {"K":{"xzqdm":"R"}}, "K" becomes "R" and "Q" stays "Q". A null input is looked up as a null
     * key and comes back null.
     */
    private String getBjxzqdm(String virtualXzqdm) {
        String realXzqdm = virtualXzqdm;
        if (virtualXzqMapping != null && !virtualXzqMapping.equalsIgnoreCase("''")) {
            // The map is kept once it holds entries. A mapping with no keys leaves the map empty,
            // so the property is parsed again on every call.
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
     * Same lookup rules as getBjxzqdm, but over jzzbXzqMapping, and the input is returned at once
     * when the property is unset. Several source codes may map to one target code, and
     * syncJzzbbZsh then sums them by grouping on the mapped code.
     */
    private String getJzzbxzqdm(String gjXzqdm){
        String realXzqdm = gjXzqdm;
        if (jzzbXzqMapping == null || jzzbXzqMapping.equalsIgnoreCase("''")) {
            return realXzqdm;
        }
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
        // The conversion only runs when the property is not the empty string. readZipForBxt and
        // saveOrUpdateXm call this method only after checking that the property is not the unset
        // text ''. The expected JSON is {"L":{"zblx":"T"}}, and several local keys may name the
        // same target. Missing keys and empty targets return the input.
        String convertZblx = zblx;
        if (!rkdkZblxConvert.equalsIgnoreCase("")){
            if (MapUtils.isEmpty(this.rkdkZblxConvertMap)) {
                this.rkdkZblxConvertMap = new HashMap<>();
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
     * Returns the "xzqmc" for a code from virtualXzqMapping, or null for codes that are not in the
     * map. Unlike getBjxzqdm, it does not check for the unset text; it parses the property
     * whatever its value.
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
     * Returns the list of local zblx values configured under a remote key, for example ["L1","L2"]
     * for "R" in {"R":["L1","L2"]}, or null if the key is absent. Callers use the list to query
     * totals for every local type that counts as that remote type.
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
     * Returns true when zblx appears in the configured non-sync list. The property is split only
     * while the cached list is empty, and the result is reused afterwards.
     */
    private boolean isNonSync(String zblx) {
        if (CollectionUtils.isEmpty(nonSyncZblxs) && StringUtils.isNotBlank(zblxNonSync)) {
            nonSyncZblxs = Arrays.asList(zblxNonSync.split(","));
        }
        return nonSyncZblxs.contains(zblx);
    }

    /**
     * Sends one JSON request to url+path and returns the parsed reply. The steps run in this
     * order: remap the codes, serialize with null fields kept for the request record, then either
     * route the request through the exchange task or encrypt the body and POST it with token
     * headers. Any exception inside the try becomes {"code":500,"msg":...} and a request record
     * with status "1". Callers therefore test the code field instead of catching exceptions.
     */
    @Override
    public JSONObject createHttp(JSONObject jsonObject, String path) {
        // 虚拟行政区代码
        if (virtualXzqMapping != null && !virtualXzqMapping.equalsIgnoreCase("''")) {
            // jsonObject is reassigned here, so both the request record and the sent body carry
            // the remapped codes.
            jsonObject = this.handleVirtualXzqdm(jsonObject, path);
        }

        String paramsStr = JSON.toJSONString(jsonObject, SerializerFeature.WriteMapNullValue);

        BjjkqqjlSyncDetail builder = bjjkqqjlSyncService.builder(path, paramsStr);
        try {
            //是否开启内外网交换
            if (isSwap()) {
                // In exchange mode nothing is sent from here. swap blocks until the task result is
                // available, and that result is recorded and returned as the reply.
                JSONObject swap = swap(jsonObject, path);
                builder.setResponseResult(swap.toJSONString());
                bjjkqqjlSyncService.save(builder);
                return swap;
            }

            log.info("调用部系统接口地址,getUserInfo前：{}", url + path);
            // getUserInfo is called on every request. It supplies "key" for encryption and "token"
            // and "authorization" for the headers.
            JSONObject userinfo = usermanageService.getUserInfo();
            log.info("调用部系统接口地址,getUserInfo后：{}", userinfo.keySet());
            // The POST body is the encrypted Base64 text, not the JSON itself, even though the
            // Content-Type header says JSON.
            String encryptBase64Str = usermanageService.getEncryptBase64Str(jsonObject, userinfo.getString("key"));
            log.info("调用部系统接口地址：{}", url + path);
            log.info("调用参数：{}" + JSON.toJSONString(jsonObject, SerializerFeature.WriteMapNullValue));
            log.info("encryptBase64Str：{}", encryptBase64Str);
            HttpResponse result = HttpUtil.createPost(url + path)
                    .header("Content-Type", "application/json")
                    .header("Token-Auth", userinfo.getString("token"))
                    .header("Authorization", userinfo.getString("authorization"))
                    .body(encryptBase64Str)
                    .execute();
            String body = result.body();
            log.info("调用部系统接口结果：{}" + body);

            builder.setResponseResult(body);
            // The raw reply text is stored before it is parsed. If parsing then fails, the catch
            // block overwrites the stored text with the error message and sets status "1".
            bjjkqqjlSyncService.save(builder);

            return JSON.parseObject(body);
        } catch (Exception e) {
            log.info("调用部系统接口错误", e.getMessage());

            builder.setResponseResult(e.getMessage());
            builder.setStatus("1");
            bjjkqqjlSyncService.save(builder);

            JSONObject error = new JSONObject();
            error.put("code", 500);
            error.put("msg", String.valueOf(e.getMessage()));
            return error;
        }
    }

    /**
     * Same flow as createHttp(jsonObject, path). The only difference is that paramWithData is
     * passed to the encryption call, which uses it to choose how the parameters are encrypted.
     * checkAndInsertXzq and deleteByCodes call this overload with false.
     */
    @Override
    public JSONObject createHttp(JSONObject jsonObject, String path, Boolean paramWithData) {
        // 虚拟行政区代码
        if (virtualXzqMapping != null && !virtualXzqMapping.equalsIgnoreCase("''")) {
            jsonObject = this.handleVirtualXzqdm(jsonObject, path);
        }

        String paramsStr = JSON.toJSONString(jsonObject, SerializerFeature.WriteMapNullValue);

        BjjkqqjlSyncDetail builder = bjjkqqjlSyncService.builder(path, paramsStr);
        try {
            //是否开启内外网交换
            if (isSwap()) {
                JSONObject swap = swap(jsonObject, path);
                builder.setResponseResult(swap.toJSONString());
                bjjkqqjlSyncService.save(builder);
                return swap;
            }

            log.info("调用部系统接口地址,getUserInfo前：{}", url + path);
            JSONObject userinfo = usermanageService.getUserInfo();
            log.info("调用部系统接口地址,getUserInfo后：{}", userinfo.keySet());
            //根据 paramWithData 决定参数的加密方式
            String encryptBase64Str = usermanageService.getEncryptBase64StrParamWithData(jsonObject, userinfo.getString("key"), paramWithData);
            log.info("调用部系统接口地址：{}", url + path);
            log.info("调用参数：{}" + JSON.toJSONString(jsonObject, SerializerFeature.WriteMapNullValue));
            log.info("encryptBase64Str：{}", encryptBase64Str);
            HttpResponse result = HttpUtil.createPost(url + path)
                    .header("Content-Type", "application/json")
                    .header("Token-Auth", userinfo.getString("token"))
                    .header("Authorization", userinfo.getString("authorization"))
                    .body(encryptBase64Str)
                    .execute();
            String body = result.body();
            log.info("调用部系统接口结果：{}" + body);

            builder.setResponseResult(body);
            bjjkqqjlSyncService.save(builder);

            return JSON.parseObject(body);
        } catch (Exception e) {
            log.info("调用部系统接口错误", e.getMessage());

            builder.setResponseResult(e.getMessage());
            builder.setStatus("1");
            bjjkqqjlSyncService.save(builder);

            JSONObject error = new JSONObject();
            error.put("code", 500);
            error.put("msg", String.valueOf(e.getMessage()));
            return error;
        }
    }

    /**
     * Array variant, used by syncJzzbbZsh and by both project uploaders. It skips
     * handleVirtualXzqdm, so codes inside array payloads are not remapped on this path.
     */
    @Override
    public JSONObject createHttpForArray(JSONArray jsonArray, String path) {
        String paramsStr = JSON.toJSONString(jsonArray, SerializerFeature.WriteMapNullValue);

        BjjkqqjlSyncDetail builder = bjjkqqjlSyncService.builder(path, paramsStr);
        try {
            //是否开启内外网交换
            if (isSwap()) {
                // The task parameter holds a JSONObject, so the array is wrapped under "data".
                // execute later sends that wrapper through the object overload of createHttp.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", jsonArray);
                JSONObject swap = swap(jsonObject, path);
                builder.setResponseResult(swap.toJSONString());
                bjjkqqjlSyncService.save(builder);
                return swap;
            }

            log.info("调用部系统接口地址,getUserInfo前：{}", url + path);
            JSONObject userinfo = usermanageService.getUserInfo();
            log.info("调用部系统接口地址,getUserInfo后：{}", userinfo.keySet());
            String encryptBase64Str = usermanageService.getEncryptBase64StrForArray(jsonArray, userinfo.getString("key"));
            log.info("调用部系统接口地址,getUserInfo后,encryptBase64Str：{}", encryptBase64Str);
            log.info("调用部系统接口地址：{}", url + path);
            log.info("调用参数：{}" + jsonArray.toJSONString());
            log.info("encryptBase64Str：{}", encryptBase64Str);
            HttpResponse result = HttpUtil.createPost(url + path)
                    .header("Content-Type", "application/json")
                    .header("Token-Auth", userinfo.getString("token"))
                    .header("Authorization", userinfo.getString("authorization"))
                    .body(encryptBase64Str)
                    .execute();

            String body = result.body();

            log.info("调用部系统接口结果：{}" + body);

            builder.setResponseResult(body);
            bjjkqqjlSyncService.save(builder);

            return JSON.parseObject(body);
        } catch (Exception e) {
            log.info("调用部系统接口错误", e.getMessage());

            builder.setResponseResult(e.getMessage());
            builder.setStatus("1");
            bjjkqqjlSyncService.save(builder);

            JSONObject error = new JSONObject();
            error.put("code", 500);
            error.put("msg", String.valueOf(e.getMessage()));
            return error;
        }
    }

    /**
     * Exchange mode requires both the global enable flag and the type "inner"; any other type
     * sends the request directly.
     */
    private Boolean isSwap() {
        return ConfigConstant.SwapConfig.enable && "inner".equals(ConfigConstant.SwapConfig.type);
    }

    /**
     * Hands the request to the task framework. The path, the body, this class's name and the type
     * "zbsync" are stored in the task parameters, and a fixed system user with id "1" is set as
     * the task user. pollingResult blocks until the task finishes, and its text is parsed as the
     * reply. Failures are rethrown as RuntimeException, which createHttp turns into a code-500
     * reply.
     */
    private JSONObject swap(JSONObject jsonObject, String path) {
        ZbSyncTaskParam param = new ZbSyncTaskParam();
        param.setPath(path);
        param.setJsonObject(jsonObject);
        param.setClassPath(this.getClass().getName());
        param.setType("zbsync");
        param.setIsSwap(true);
        SysUser user = new SysUser();
        user.setId("1");
        user.setUsername("admin");
        user.setAlisname("系统用户");
        user.setFullXzqmc("1");
        try {
            String taskId = baseTaskManageService.createAsync(BeanUtil.beanToMap(param), user);
            String result = baseTaskManageService.pollingResult(taskId);
            return JSON.parseObject(result);
        } catch (Exception e) {
            throw new RuntimeException("内外网交换任务失败！" + e.getMessage());
        }
    }

    /**
     * Entry point for the task framework. It rebuilds the ZbSyncTaskParam from the stored map,
     * makes the call through createHttp, and stores the JSON reply as the task message.
     */
    @Override
    public void execute(Map map, SysUser user, BaseTaskManage info) throws Exception {
        ZbSyncTaskParam param = ZbSyncTaskParam.convertFromMap(map, ZbSyncTaskParam.class);
        JSONObject object = createHttp(param.getJsonObject(), param.getPath());
        info.setMsg(JSON.toJSONString(object));
    }

    /**
     * 获取指标上限接口
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public JSONObject getZbsx(String xzqdm, String zbnd) {

        // Fetches the remote zbsx for xzqdm and zbnd; a blank zbnd means the current year. On code
        // 10000 with data, the data is stored as a new ZbsxSyncDetail row and
        // updateIndicatorIssuance is called. If that second call does not return 10000, its reply
        // is returned instead of the first. Both outcomes return normally, so the transaction
        // keeps the stored row either way.
        JSONObject paramJson = new JSONObject();

        //未传年度时取当前年份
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
        JSONObject result = createHttp(paramJson, "/index/getZbsx");

        // Objects.equals tolerates a missing code, which then simply counts as a failure.
        if (Objects.equals(result.getInteger("code"), 10000)) {
            //若成功写入接口同步信息表
            JSONObject data = result.getJSONObject("data");
            if (Objects.nonNull(data)) {
                ZbsxSyncDetail zbsxSyncDetail = JSON.toJavaObject(data, ZbsxSyncDetail.class);
                zbsxSyncDetail.setId(UUID.randomUUID().toString());
                zbsxSyncDetail.setSyncTime(new Date());
                zbsxSyncRepository.save(zbsxSyncDetail);
                //同步成功后更新指标下达情况
                JSONObject feedback = updateIndicatorIssuance(xzqdm, zbnd);
                if (feedback.getInteger("code")!= 10000) {
                    return feedback;
                }
            }
        }

        return result;
    }

    /**
     * 5.2.2.市县指标上限上传接口
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public JSONObject uploadSxzbsx(String xzqdm, String zbnd) {

        // Reports the configured upper limits of every xzqdm that shares the first two characters
        // of the given one. It returns an empty JSONObject without calling the remote side when no
        // config rows exist for that prefix, year and type "xfszbrksx". It also returns an empty
        // object when an exception is caught before the request, for example when xzqdm is shorter
        // than two characters.
        log.debug(xzqdm + ":" + "5.2.2.市县指标上限上传接收参数xzqdm:" + xzqdm + ";zbnd:" + zbnd);

        JSONObject result = null;
        try {

            result = new JSONObject();
            SxzbsxSyncParam sxzbsxSyncParam = new SxzbsxSyncParam();
            sxzbsxSyncParam.setXzqdm(xzqdm);
            sxzbsxSyncParam.setZbnd(zbnd);

            String type = "xfszbrksx";
            // The two-character prefix selects every config row under it. The row for xzqdm itself
            // is dropped next, and the remaining rows become the children.
            String xzqdmShen = xzqdm.substring(0, 2);
            List<ZBKConfigDetail> zbkConfigDetailList = zbkConfigDetailRepository.findListByXzqdmAndYearAndType(xzqdmShen, zbnd, type);
            if (zbkConfigDetailList.size() > 0) {
                zbkConfigDetailList = zbkConfigDetailList.stream().filter((z) -> !z.getXzqdm().equals(xzqdm)).collect(Collectors.toList());

                List<SxzbsxChildParam> children = new ArrayList<>();

                // One timestamp is shared by all children, so every gxsj value in a request is
                // identical.
                Date updateTime = new Date();
                String updateTimeStr = DateUtil.format(updateTime, "yyyy-MM-dd HH:mm:ss");

                if (zbkConfigDetailList.size() > 0) {
                    for (ZBKConfigDetail zbkConfigDetail : zbkConfigDetailList) {

                        SxzbsxChildParam sxzbsxChildParam = new SxzbsxChildParam();
                        sxzbsxChildParam.setXzqdm(zbkConfigDetail.getXzqdm());
                        sxzbsxChildParam.setXzqmc(regionService.getFullXzqmc(zbkConfigDetail.getXzqdm()));
                        sxzbsxChildParam.setZbbbrksx(zbkConfigDetail.getValue().toString());
                        sxzbsxChildParam.setGxsj(updateTimeStr);
                        children.add(sxzbsxChildParam);
                    }
                    // If only the row for xzqdm existed, children stays unset but the request is
                    // still sent.
                    sxzbsxSyncParam.setChildren(children);
                }

                log.debug(xzqdm + ":5.2.2.市县指标上限上传发送请求：" + JSON.toJSON(sxzbsxSyncParam));
                result = this.createHttp((JSONObject) JSON.toJSON(sxzbsxSyncParam), "/index/uploadSxzbsx");

                if (10000 == result.getInteger("code")) {
                }
            }
        } catch (Exception e) {
            // Errors are logged but not rethrown, so the transaction commits and the caller gets
            // whatever result was held at that moment.
            log.error(xzqdm + ":" + "5.2.2.市县指标上限上传接口异常：" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Batch sync of the unsynced operation details for xzqdm. Details move from flag "0" to "1"
     * before any request is sent. Each one then becomes "2" on code 10000 or "3" otherwise, and
     * the returned array holds one reply per detail in send order. The details that succeeded then
     * drive the follow-up uploads.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public JSONArray syncJczbk(String xzqdm) {

        JSONArray resultArr = new JSONArray();
        List<ZBKOperateDetail> czmxs = new ArrayList<>();
        // Any exception thrown below is caught and logged, and records still at "1" go back to
        // "0", so callers never see it; they get whatever responses resultArr already holds.
        try {
            log.info(xzqdm + ":5.2.3." + "基础指标库信息同步开始--");
            // 当前日期
            Date now = new Date();
            // One param object is reused for every detail. setCzmxForJczbkSync replaces only its
            // mxData before each send, so the totals set here go out with every request.
            JczbkSyncParam jczbkSyncParam = new JczbkSyncParam();
            // 设置基础指标库同步上报参数
            setJczbkSyncSyzb(jczbkSyncParam, xzqdm, now);
            // 当前日期年份
            String zbnd = String.valueOf(DateUtil.year(now));
            jczbkSyncParam.setZbnd(zbnd);
            // 获取入库数据
            List<String> rkZblxs = new ArrayList<>();
            // Two queries follow. The first selects ZBBBRK details limited to these two zblx
            // values. The second selects details of every other czlx, with no zblx limit. Both
            // require flag "0", a date before now, and zbxzqdm equal to xzqdm.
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

            // Details whose zblx is in the non-sync list are dropped before any flag changes, so
            // they stay at "0".
            czmxs = czmxs.stream().filter(czmx -> !this.isNonSync(czmx.getZblx())).collect(Collectors.toList());

            if (CollectionUtils.isEmpty(czmxs)) {
                // An empty batch returns a single message object instead of an empty array, and no
                // sync record is written.
                return JSON.parseArray("[{\"msg\":\"指标库没有变化，不请求基础指标库信息同步接口\"}]");
            }

            // 新建基础指标库同步结果记录
            JczbkSyncDetail jczbkSyncDetail = new JczbkSyncDetail();
            // The sync record is saved before any detail is sent, so the attempt is recorded even
            // if every request fails.
            BeanUtil.copyProperties(jczbkSyncParam, jczbkSyncDetail);
            jczbkSyncDetail.setId(UUID.randomUUID().toString());
            jczbkSyncDetail.setXzqmc(this.regionService.getFullXzqmc(xzqdm));
            jczbkSyncDetail.setSjjhsj(now);
            jczbkSyncRepository.save(jczbkSyncDetail);
            // 将基础指标库同步状态改为处理中1
            czmxs.forEach(czmx -> czmx.setSyncFlag("1"));
            // Saving flag "1" first keeps these details out of any other query that selects flag
            // "0" while this batch runs.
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
            // Successful and failed details are saved together. Details at "3" are not picked up
            // by later runs, because the queries above select only "0".
            zbkOperateDetailRepository.saveAll(newSyncCzmxs);
            log.info(xzqdm + ":5.2.3." + "更新操作明细同步状态后保存全部:newSyncCzmxs" + JSON.toJSONString(newSyncCzmxs));
            // The follow-ups see only details marked "2". Each follow-up catches and logs its own
            // errors, so a failed upload does not stop the next one or undo the flags already
            // saved.
            readZipForBxt(sucessSyncCzmxs);
            saveOrUpdateXm(sucessSyncCzmxs);
            setZbgxForJczbkSync(sucessSyncCzmxs);
            setCxggZbgxForJczbkSync(sucessSyncCzmxs);
            reduceLandZip(sucessSyncCzmxs);
        } catch (Exception e) {
            log.error(xzqdm + ":5.2.3." + "基础指标库信息同步接口异常--：" + e.getMessage());
            e.printStackTrace();
            // Only details still at "1" go back to "0". saveAll then stores every detail with its
            // current in-memory flag, so details already marked "2" or "3" in this run keep that
            // flag.
            for (ZBKOperateDetail czmx : czmxs) {
                if ("1".equals(czmx.getSyncFlag())) {
                    czmx.setSyncFlag("0");
                }
            }
            zbkOperateDetailRepository.saveAll(czmxs);
        }
        return resultArr;
    }

    /**
     * 设置基础指标库同步的上报参数
     */
    private void setJczbkSyncSyzb(JczbkSyncParam jczbkSyncParam, String xzqdm, Date now) {

        // Fills the totals on the shared param. The base figures come from the latest
        // tb_zbph_sync_jzzb row for xzqdm. The ycbk totals come from the library statistics of
        // every local type mapped to YCBKJZZB, and xrkbcgdzb comes from the types mapped to
        // XFSRKBCGDZB. Missing values become 0.0.
        jczbkSyncParam.setXzqdm(xzqdm);
        jczbkSyncParam.setGxsj(now);
        jczbkSyncParam.setBz("");
        // 获取该行政区最新基准时点的基准指标
        String queryJzzbSql = "select base.* from tb_zbph_sync_jzzb base inner join (select f_xzqdm, max(f_jzsd) as f_jzsd from tb_zbph_sync_jzzb group by f_xzqdm) as t on base.f_xzqdm = t.f_xzqdm and base.f_jzsd = t.f_jzsd and base.f_xzqdm = ?";
        // The query joins each f_xzqdm to its maximum f_jzsd and then keeps only xzqdm. If several
        // rows share that latest f_jzsd, only the first row returned is used.
        List<Map<String, Object>> jzzbList = this.jdbcTemplate.queryForList(queryJzzbSql, xzqdm);
        if (jzzbList.size() > 0) {
            Map<String, Object> jzzb = jzzbList.get(0);
            // For each matching statistics row, the totals add (sygd+sdgd), (syst+sdst) and
            // (sycn+sdcn), counting nulls as 0. Two rows with sygd 1.2, sdgd 0.3 and sygd 0.5,
            // sdgd null give 2.0.
            List<String> gjjzZblxList = this.getBjZblxMap(EnumZBKType.YCBKJZZB.toValue());
            List<ZbkgltjGs> ggjzZbkgls = this.zbkgltjGsService.findByxzqdmAndzblxs(xzqdm, gjjzZblxList);
            double gjjzSygd = 0.0;
            double gjjzSyst = 0.0;
            double gjjzSycn = 0.0;
            if (ggjzZbkgls.size() > 0) {
                for (ZbkgltjGs gjjz : ggjzZbkgls) {
                    double oneGjjzSygd = 0.0;
                    double oneGjjzSdgd = 0.0;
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
                // Rounds to four decimals by scaling: 1.23456 becomes 12345.6, which rounds to
                // 12346 and scales back to 1.2346. When no statistics rows exist, this branch does
                // not set these three fields.
                jczbkSyncParam.setYcbkslzb(gjjzSygd);
                gjjzSyst = Math.round(gjjzSyst * 10000.0) / 10000.0;
                jczbkSyncParam.setYcbkstzb(gjjzSyst);
                gjjzSycn = Math.round(gjjzSycn * 10000.0) / 10000.0;
                jczbkSyncParam.setYcbklscn(gjjzSycn);
            }

            // Each base column is rounded the same way. A null column is sent as 0.0 rather than
            // omitted.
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
            // With no base row, all twelve base and ycbk fields are set to 0.0.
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
        // Sums sygd+sdgd across the local types mapped to XFSRKBCGDZB. Unlike the fields above,
        // this total is not rounded to four decimals.
        List<String> xfsrkZblxList = this.getBjZblxMap(EnumZBKType.XFSRKBCGDZB.toValue());
        List<ZbkgltjGs> xfsrkbcgdZbkgls = this.zbkgltjGsService.findByxzqdmAndzblxs(xzqdm, xfsrkZblxList);
        if (xfsrkbcgdZbkgls.size() > 0) {
            for (ZbkgltjGs xzb : xfsrkbcgdZbkgls) {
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
        // Sends the details one per request and sorts them into the success and failure lists. For
        // each detail it builds a ZbczmxSyncParam, attaches qdl data and a confirmation number
        // where the type calls for them, and posts the shared param. The QdlxxSyncDetail rows
        // built for a detail are saved only when that detail's request returns 10000.
        for (ZBKOperateDetail czmx : czmxs) {
            List<QdlxxSyncDetail> qdlxxSyncDetails = new ArrayList<>();
            ZbczmxSyncParam mxparam = new ZbczmxSyncParam();
            // lsh_2 is sent as the lsh, so the remote side identifies details by that number.
            mxparam.setLsh(czmx.getLsh_2());
            // 操作类型
            mxparam.setCzlx(czmx.getCzlx());
            // 指标行政区
            mxparam.setCbzbxzqdm(czmx.getZbxzqdm());
            // 操作行政区
            mxparam.setCzxzqdm(czmx.getCzxzqdm());
            // The local zblx is translated to its remote key; an unmapped type yields null.
            mxparam.setZblx(this.getBjZblx(czmx.getZblx()));
            mxparam.setZbgm(czmx.getGdmj());
            mxparam.setStgm(czmx.getStmj());
            mxparam.setLscn(czmx.getCnzb());
            if (null != czmx.getZy() && czmx.getZy().length() > 0) {
                mxparam.setZy(czmx.getZy());
            } else {
                mxparam.setZy("摘要未填写");
            }
            mxparam.setCzrq(czmx.getDate());
            mxparam.setCzr(czmx.getUsername());
            // gllsh is copied when present. For the three transfer-in czlx values it is then
            // replaced by the lsh_2 of the matching outbound detail, which is "" when no transfer
            // record or outbound detail is found.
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
            // For remote type XFSRKBCGDZB only zbgm is reported; stgm and lscn are forced to 0.
            if (EnumZBKType.XFSRKBCGDZB.toValue().equals(this.getBjZblx(czmx.getZblx()))) {
                mxparam.setStgm(0.0);
                mxparam.setLscn(0.0);
            }
            setBcgddlmx(czmx, now, qdlxxSyncDetails, mxparam);
            // 设置耕地确认单号
            setBcgdqrdh(czmx, mxparam);
            // mxData always holds exactly one entry, which replaces the previous detail's entry.
            jczbkSyncParam.setMxData(Lists.newArrayList(mxparam));
            log.debug(xzqdm + ":5.2.2. " + "基础指标库信息同步发送请求：" + JSON.toJSON(jczbkSyncParam));
            // 向接口发送信息并且处理

            JSONObject result = this.createHttp((JSONObject) JSON.toJSON(jczbkSyncParam), "/index/syncJczbkXfs");
            // Only code 10000 counts as success. The code-500 reply that createHttp builds on
            // errors therefore lands in the failure list.
            if (10000 == result.getInteger("code")) {
                czmx.setSyncFlag("2");
                czmx.setSyncTime(new Date());
                sucessSyncCzmxs.add(czmx);
                if (CollectionUtils.isNotEmpty(qdlxxSyncDetails)) {
                    qdlxxSyncRepository.saveAll(qdlxxSyncDetails);
                }
            } else {
                czmx.setSyncTime(new Date());
                czmx.setSyncFlag("3");
                failSyncCzmxs.add(czmx);
            }
            // Every reply is appended, so resultArr lines up with the order of czmxs.
            resultArr.add(result);
        }
    }

    /**
     * Follows a transfer-in lsh to the remote number of its outbound detail. The first Zbhz with
     * that hzrklsh gives hzcklsh, and the first operation detail with that lsh gives lsh_2.
     * Returns "" when either lookup finds nothing.
     */
    @Override
    public String getHzcklshBjByHzrklsh(String hzrklsh) {
        log.info("getHzcklshBjByHzrklsh获取划转入库部流水号：" + hzrklsh);
        String hzcklshBj = "";
        List<Zbhz> zbhzList = zbhzService.findByHzrklsh(hzrklsh);
        log.info("getHzcklshBjByHzrklsh获取划转入库zbhzList："+zbhzList.toString());
        if(zbhzList.size() > 0){
            Zbhz zbhz = zbhzList.get(0);
            List<ZBKOperateDetail> hzckCzmxs = zbkOperateDetailRepository.findByLsh(zbhz.getHzcklsh());
            log.info("getHzcklshBjByHzrklsh获取划转入库hzckCzmxs："+hzckCzmxs.toString());
            if(hzckCzmxs.size()>0){
                ZBKOperateDetail hzckCzmx = hzckCzmxs.get(0);
                hzcklshBj = hzckCzmx.getLsh_2();
            }
        }
        log.info("getHzcklshBjByHzrklsh获取划转入库hzcklshBj："+hzcklshBj);
        return hzcklshBj;
    }

    /**
     * Hooks, through syncZbgx, every project whose cksid matches the lsh of a successful JSXMGGCK
     * detail. The lsh values are deduplicated and joined into one IN filter, such as
     * "Q_f_cksid_S_IN=A,B". By the time this runs, those details are already saved as "2".
     * syncZbgx reads only flag "0" rows, so it does not resend them as mxData.
     */
    @Override
    public void setZbgxForJczbkSync(List<ZBKOperateDetail> sucessSyncCzmxs) {
        //执行5.2.6. 建设项目挂钩补充耕地指标信息（占补关系）挂钩定时任务。。。。
        log.info("同步指标-执行5.2.6. 建设项目挂钩补充耕地指标信息（占补关系）挂钩定时任务。。。。");
        try {
            List<ZBKOperateDetail> jgczmxs = sucessSyncCzmxs.stream().filter(czmx -> EnumZBKOutputType.JSXMGGCK.toValue().equals(czmx.getCzlx())).collect(Collectors.toList());
            if(CollectionUtils.isEmpty(jgczmxs)){
                log.info("同步指标-没有可执行挂钩同步的任务。。。。");
                return;
            }
            List<String> cklshs = jgczmxs.stream().map(ZBKOperateDetail::getLsh).distinct().collect(Collectors.toList());
            String cklsh = String.join(",", cklshs);
            String filterStr = "Q_f_cksid_S_IN="+cklsh;
            List<ZgckXmxx> zgckXmxxes =
                    zgckXmxxService.findByFilter(filterStr);
            for (ZgckXmxx zgckXmxx : zgckXmxxes) {
                JSONObject result = syncZbgx(zgckXmxx.getXmid());
                log.info(zgckXmxx.getXmmc() + "同步指标-挂钩补充耕地指标信息（占补关系）挂钩结果：{}", result);
            }
        } catch (Exception e) {
            log.error("同步指标-执行5.2.6. 建设项目挂钩补充耕地指标信息（占补关系）挂钩定时任务失败：{}", e);
            e.printStackTrace();
        }
    }

    /**
     * Unhooks the projects linked to successful FNJSZYGDJGRK details. Their gllsh values are lsh_2
     * numbers of outbound details, and those details' lsh values are the cksid of the projects.
     * cxggZbgx is called once per project found, and errors are logged without being rethrown.
     */
    @Override
    public void setCxggZbgxForJczbkSync(List<ZBKOperateDetail> sucessSyncCzmxs) {
        log.info("同步指标-执行5.2.7. 建设项目挂钩补充耕地指标信息（占补关系）解挂定时任务,sucessSyncCzmxs:"+ JSON.toJSONString(sucessSyncCzmxs));
        try {
            List<ZBKOperateDetail> jgczmxs = sucessSyncCzmxs.stream().filter(czmx -> EnumZBKInputType.FNJSZYGDJGRK.toValue().equals(czmx.getCzlx())).collect(Collectors.toList());
            log.info("同步指标-执行5.2.7.解挂定时任务,jgczmxs:"+ JSON.toJSONString(jgczmxs));
            if(CollectionUtils.isEmpty(jgczmxs)){
                log.info("同步指标-没有可执行解挂同步的任务。。。。");
                return;
            }
            List<String> gllshs = jgczmxs.stream().map(ZBKOperateDetail::getGllsh).distinct().collect(Collectors.toList());
            log.info("同步指标-执行5.2.7.解挂定时任务,gllshs:"+ JSON.toJSONString(gllshs));
            List<ZBKOperateDetail> ckMxdatas = zbkOperateDetailRepository.findByLsh_2In(gllshs);
            log.info("同步指标-执行5.2.7.解挂定时任务,ckMxdatas:"+ JSON.toJSONString(ckMxdatas));
            List<String> cksids = ckMxdatas.stream().map(ZBKOperateDetail::getLsh).distinct().collect(Collectors.toList());
            log.info("同步指标-执行5.2.7.解挂定时任务,cksids:"+ JSON.toJSONString(cksids));
            String cksidsStr = String.join(",", cksids);
            String filterStr = "Q_f_cksid_S_IN="+cksidsStr;
            log.info("同步指标-执行5.2.7.解挂定时任务,filterStr:"+ JSON.toJSONString(filterStr));
            List<ZgckXmxx> zgckXmxxes =
                    zgckXmxxService.findByFilter(filterStr);
            log.info("同步指标-执行5.2.7.解挂定时任务,zgckXmxxes:"+ JSON.toJSONString(zgckXmxxes));
            for (ZgckXmxx zgckXmxx : zgckXmxxes) {
                JSONObject result = cxggZbgx(zgckXmxx.getXmid());
                log.info(zgckXmxx.getXmmc() + "同步指标-挂钩补充耕地指标信息（占补关系）解挂结果：{}", result);
            }
        } catch (Exception e) {
            log.error("同步指标-执行5.2.7. 建设项目挂钩补充耕地指标信息（占补关系）解挂定时任务。。。。失败：{}", e);
            e.printStackTrace();
        }
    }

    //部接口同步-同步指标-补充耕地地类明细获取
    protected void setBcgddlmx(ZBKOperateDetail czmx,Date now ,List<QdlxxSyncDetail> qdlxxSyncDetails,ZbczmxSyncParam mxparam) {
        // Attaches qdl data only to ZBBBRK details whose remote zblx is XFSRKBCGDZB. Stored
        // ZBKRkmxQdl rows for the lsh are used first. When there are none, the parcels are
        // overlaid through getZbkQdlFromYzfx, and the results are used only for this request, not
        // stored as ZBKRkmxQdl. Each piece also becomes a QdlxxSyncDetail in the caller's list.
        try {
            if (EnumZBKInputType.ZBBBRK.toValue().equals(czmx.getCzlx())) {
                if(EnumZBKType.XFSRKBCGDZB.toValue().equals(getBjZblx(czmx.getZblx()))) {
                    List<BcgddlmxSyncParam> qdlData = new ArrayList<>();
                    String sid = czmx.getLsh();
                    List<ZBKRkmxQdl> zbkQdlList = zbkRkmxQdlRepository.findListByLsh(sid);
                    if (zbkQdlList.size() > 0) {
                        for (ZBKRkmxQdl rkmxQdl : zbkQdlList) {
                            BcgddlmxSyncParam qdl = new BcgddlmxSyncParam();
                            qdl.setZbxzqdm(czmx.getZbxzqdm());
                            qdl.setCzxzqdm(czmx.getCzxzqdm());
                            qdl.setQdldm(rkmxQdl.getQdlbm());
                            qdl.setQdlmc(rkmxQdl.getQdlmc());
                            qdl.setRkzbgm(rkmxQdl.getRkzbgm());
                            qdlData.add(qdl);

                            QdlxxSyncDetail qdlxxSyncDetail = new QdlxxSyncDetail();
                            BeanUtil.copyProperties(qdl, qdlxxSyncDetail);
                            qdlxxSyncDetail.setId(UUID.randomUUID().toString());
                            qdlxxSyncDetail.setLsh(czmx.getLsh());
                            qdlxxSyncDetail.setCzlx(czmx.getCzlx());
                            qdlxxSyncDetail.setRkzblx(czmx.getZblx());
                            qdlxxSyncDetail.setSjjhsj(now);
                            qdlxxSyncDetails.add(qdlxxSyncDetail);
                        }
                    } else {
                        //没有已存的地类明细时，按地块叠加分析获取
                        //查询该sid的地块列表
                        String getDkListSql = "select rkmx.f_id,rkmx.f_dkid,rkmx.f_gdmj,st_astext(rkdk.f_shape) as wkt,rkmx.f_sid,rkmx.f_zblx,EXTRACT(YEAR FROM rkmx.f_xmjgysrq) AS year " +
                                "from tb_zbph_zbk_rkmx  rkmx  join tb_zbph_zbk_rkdk rkdk on rkmx.f_czlx='1101' and (rkmx.f_zblx='01' or rkmx.f_zblx='05') and rkmx.f_sid=?" + " and rkmx.f_dkid = rkdk.f_dkid";
                        // Selects the parcels of the lsh that match the quoted czlx and zblx
                        // values, with geometry as WKT. It also returns the year of f_xmjgysrq,
                        // which getZbkQdlFromYzfxSub uses to pick the query year.
                        List<Map<String, Object>> dkList = jdbcTemplate.queryForList(getDkListSql, sid);
                        if (dkList.size() > 0) {
                            List<ZBKRkmxQdl> yzfxQdlList = getZbkQdlFromYzfx(sid, dkList);
                            if (yzfxQdlList.size() > 0) {
                                for (ZBKRkmxQdl rkmxQdl : yzfxQdlList) {
                                    BcgddlmxSyncParam qdl = new BcgddlmxSyncParam();
                                    qdl.setZbxzqdm(czmx.getZbxzqdm());
                                    qdl.setCzxzqdm(czmx.getCzxzqdm());
                                    qdl.setQdldm(rkmxQdl.getQdlbm());
                                    qdl.setQdlmc(rkmxQdl.getQdlmc());
                                    qdl.setRkzbgm(rkmxQdl.getRkzbgm());
                                    qdlData.add(qdl);

                                    QdlxxSyncDetail qdlxxSyncDetail = new QdlxxSyncDetail();
                                    BeanUtil.copyProperties(qdl, qdlxxSyncDetail);
                                    qdlxxSyncDetail.setId(UUID.randomUUID().toString());
                                    qdlxxSyncDetail.setLsh(czmx.getLsh());
                                    qdlxxSyncDetail.setCzlx(czmx.getCzlx());
                                    qdlxxSyncDetail.setRkzblx(czmx.getZblx());
                                    qdlxxSyncDetail.setSjjhsj(now);
                                    qdlxxSyncDetails.add(qdlxxSyncDetail);
                                }
                            }
                        }
                    }
                    // qdlData is set even when empty, so such a detail sends [] rather than null.
                    mxparam.setQdlData(qdlData);
                }
            }
        }catch (Exception e){
            // The error is only logged and the detail is still sent, without qdlData if the
            // failure came before it was set.
            log.error("部接口同步-同步指标-补充耕地地类明细获取失败",e);
        }
    }

    //部接口同步-同步指标-补充耕地确认单号获取
    protected void setBcgdqrdh(ZBKOperateDetail czmx,ZbczmxSyncParam mxparam) {
        // Sets bcgdqrdbh for hook (JSXMGGCK) and unhook (FNJSZYGDJGRK) details. A hook looks up
        // the project whose cksid is the detail's lsh. An unhook with gllsh follows it to the
        // outbound detail by lsh_2, then to that detail's project. The project number has the
        // BCGDXXQRD prefix removed. Any lookup error is logged and leaves the field unset.
        try {
            if (EnumZBKOutputType.JSXMGGCK.toValue().equals(czmx.getCzlx()) || EnumZBKInputType.FNJSZYGDJGRK.toValue().equals(czmx.getCzlx())) {
                if (EnumZBKOutputType.JSXMGGCK.toValue().equals(czmx.getCzlx())) {
                    //挂钩获取确认单编号
                    List<ZgckXmxx> zgckXmxxes = zgckXmxxService.findByFilter("Q_f_cksid_S_EQ=" + czmx.getLsh());
                    ZgckXmxx zgckXmxx = zgckXmxxes.get(0);
                    mxparam.setBcgdqrdbh(zgckXmxx.getBcgdxxqrdh().replace(EnumLshType.BCGDXXQRD.toValue(), ""));
                } else {
                    //解挂获取确认单编号
                    if(StringUtils.isBlank(czmx.getGllsh())){
                        //解挂获取确认单编号
                        if(mxparam.getZblx().equalsIgnoreCase(EnumZBKType.YCBKJZZB.toValue()) &&czmx.getCzlx().equalsIgnoreCase(EnumZBKInputType.FNJSZYGDJGRK.toValue())){
                            // This case covers an unhook without gllsh, and only for remote type
                            // YCBKJZZB. The number comes from tb_zbph_zbk_jzxmrk through the rklsh
                            // link and is used unstripped for both bcgdqrdbh and gllsh.
                            String rksid =  czmx.getLsh();
                            String bcgdqrdhSql = "select f_bcgdxxqrdh from tb_zbph_zbk_jzxmrk where f_id in (select f_xmid from tb_zbph_zbk_jzxmrkmx where f_rklsh=?)";
                            List<Map<String, Object>> bcgdqrdhList = jdbcTemplate.queryForList(bcgdqrdhSql, rksid);
                            if (bcgdqrdhList.size() > 0) {
                                Map<String, Object> bcgdqrdObj = bcgdqrdhList.get(0);
                                mxparam.setBcgdqrdbh(bcgdqrdObj.get("f_bcgdxxqrdh").toString());
                                mxparam.setGllsh(bcgdqrdObj.get("f_bcgdxxqrdh").toString());
                            }
                        }
                    }else {
                        List<ZBKOperateDetail> ckMxDatas = zbkOperateDetailRepository.findByLsh_2(czmx.getGllsh());
                        String cklsh = ckMxDatas.get(0).getLsh();
                        List<ZgckXmxx> xmxxes = zgckXmxxService.findByFilter("Q_f_cksid_S_EQ="+cklsh);
                        ZgckXmxx xmxx = xmxxes.get(0);
                        mxparam.setBcgdqrdbh(xmxx.getBcgdxxqrdh().replace(EnumLshType.BCGDXXQRD.toValue(),""));
                    }
                }
            }
        }catch (Exception e){
            log.error("部接口同步-同步指标-补充耕地确认单号获取失败",e);
        }
    }

    /**
     * Uploads parcel zips for successful ZBBBRK details. Details are grouped by local type,
     * XFSRKBCGDZB or FFGDZB, and a group is handled only when its type is among the local types
     * mapped to remote XFSRKBCGDZB. Without the rkdk conversion property, each group uses its own
     * exporter. With the property set, a group goes to the exporter of its converted type: if
     * FFGDZB converts to XFSRKBCGDZB, those details go through readZipForBxtBcgd.
     */
    @Override
    public JSONObject readZipForBxt(List<ZBKOperateDetail> czmxs) {
        JSONObject readZipResult = new JSONObject();
        try {
            List<String> xfsrkZblxList = getBjZblxMap(EnumZBKType.XFSRKBCGDZB.toValue());
            if (czmxs.size() > 0) {
                if (rkdkZblxConvert.equalsIgnoreCase("''")) {
                    if(xfsrkZblxList.contains(EnumZBKType.XFSRKBCGDZB.toValue())){
                        List<ZBKOperateDetail> sczbCzmxs = czmxs.stream()
                                .filter(e -> e.getCzlx().equalsIgnoreCase(EnumZBKInputType.ZBBBRK.toValue())
                                        && e.getZblx().equalsIgnoreCase(EnumZBKType.XFSRKBCGDZB.toValue()))
                                .collect(Collectors.toList());
                        readZipForBxtBcgd(sczbCzmxs);

                    }
                    if(xfsrkZblxList.contains(EnumZBKType.FFGDZB.toValue())){
                        List<ZBKOperateDetail> sczbCzmxs = czmxs.stream()
                                .filter(e -> e.getCzlx().equalsIgnoreCase(EnumZBKInputType.ZBBBRK.toValue())
                                        && e.getZblx().equalsIgnoreCase(EnumZBKType.FFGDZB.toValue()))
                                .collect(Collectors.toList());
                        readZipForBxtHfgd(sczbCzmxs);
                    }
                }else{
                    if(xfsrkZblxList.contains(EnumZBKType.XFSRKBCGDZB.toValue())){
                        List<ZBKOperateDetail> sczbCzmxs = czmxs.stream()
                                .filter(e -> e.getCzlx().equalsIgnoreCase(EnumZBKInputType.ZBBBRK.toValue())
                                        && e.getZblx().equalsIgnoreCase(EnumZBKType.XFSRKBCGDZB.toValue()))
                                .collect(Collectors.toList());
                        String zblxMapping =getRkdkZblxConvertMap(EnumZBKType.XFSRKBCGDZB.toValue());
                        if(zblxMapping.equalsIgnoreCase(EnumZBKType.XFSRKBCGDZB.toValue())){
                            readZipForBxtBcgd(sczbCzmxs);
                        }else if(zblxMapping.equalsIgnoreCase(EnumZBKType.FFGDZB.toValue())){
                            readZipForBxtHfgd(sczbCzmxs);
                        }
                    }
                    if(xfsrkZblxList.contains(EnumZBKType.FFGDZB.toValue())){
                        List<ZBKOperateDetail> sczbCzmxs = czmxs.stream()
                                .filter(e -> e.getCzlx().equalsIgnoreCase(EnumZBKInputType.ZBBBRK.toValue())
                                        && e.getZblx().equalsIgnoreCase(EnumZBKType.FFGDZB.toValue()))
                                .collect(Collectors.toList());
                        String zblxMapping = getRkdkZblxConvertMap(EnumZBKType.FFGDZB.toValue());
                        if(zblxMapping.equalsIgnoreCase(EnumZBKType.XFSRKBCGDZB.toValue())){
                            readZipForBxtBcgd(sczbCzmxs);
                        }else if(zblxMapping.equalsIgnoreCase(EnumZBKType.FFGDZB.toValue())){
                            readZipForBxtHfgd(sczbCzmxs);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            log.error(":5.2.14. 上传补充耕地地块坐标接口异常：" + ex.getMessage());
            ex.printStackTrace();
        }
        return readZipResult;
    }

    /**
     * Exports the zip for FFGDZB details, using each detail's stored rksid, and posts it to
     * /index/readZip. The reply is not inspected.
     */
    private void readZipForBxtHfgd(List<ZBKOperateDetail> sczbCzmxs) {
        try {
            if (sczbCzmxs.size() > 0) {
                //查出bxt_lsh,由bxt_lsh获取推送图斑表编号和该图斑编号的SHP路径，并将所有信息加入ysxmlist
                List<String> sid2List = new ArrayList<>();
                sid2List = sczbCzmxs.stream().map(ZBKOperateDetail::getLsh_2)
                        .filter(Objects::nonNull)
                        .filter(s -> !s.isEmpty())
                        .distinct().collect(Collectors.toList());
                // With no usable lsh_2 values, the IN list becomes the literal '' and the query
                // runs with no bound arguments.
                String placeholders = sid2List.isEmpty() ? "''" : String.join(",", Collections.nCopies(sid2List.size(), "?"));
                String sql = "select czmx.f_sid_2 as bxt_lsh, czmx.f_sid as rksid from tb_zbph_zbk_czmx" +
                        "  czmx where czmx.f_sid_2 in (" + placeholders +") ";
                List<Map<String, Object>> ysxmlist = jdbcTemplate.queryForList(sql, sid2List.toArray());
                if (ysxmlist.size() > 0) {
                    // The exporter's zip is read fully into memory, Base64-encoded and then
                    // URL-encoded, so '+', '/' and '=' travel as percent escapes.
                    File zipFile = zbkTbrkManagerService.exportHfgdShpForBxt(ysxmlist);
                    String zipPath = zipFile.getPath();
                    byte[] fileBytes = FileManageUtil.readLargeFileToByteArray(zipPath);
                    // 将字节数组编码为 Base64 字符串
                    String base64File = Base64.getEncoder().encodeToString(fileBytes);
                    String encode = URLEncoder.encode(base64File, "UTF-8");
                    String fileName = zipFile.getName();
                    // 46 is '.', so the file name loses its last extension: "a.b.zip" becomes
                    // "a.b".
                    int lastDotIndex = fileName.lastIndexOf(46);
                    if (lastDotIndex != -1) {
                        fileName = fileName.substring(0, lastDotIndex);
                    }
                    JSONObject readZipParams = new JSONObject();
                    readZipParams.put("fileName", fileName);
                    readZipParams.put("file", encode);

                    log.debug(":5.2.13. 上传地块坐标：" + JSON.toJSON(readZipParams));
                    this.createHttp((JSONObject) JSON.toJSON(readZipParams), "/index/readZip");
                }
            }
        } catch (IOException ex) {
            log.error(":5.2.13. 上传补充耕地地块坐标接口异常：" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Same upload as readZipForBxtHfgd, but for project-based details. Rows are joined through
     * rkmx to tb_zbph_bcgdys_xmxx by f_xmbh and grouped to one row per lsh_2 and project before
     * export.
     */
    private void readZipForBxtBcgd(List<ZBKOperateDetail> sczbCzmxs) {
        try {
            if (sczbCzmxs.size() > 0) {
                //查出bxt_lsh,由bxt_lsh获取推送图斑表编号和该图斑编号的SHP路径，并将所有信息加入ysxmlist
                List<String> sid2List = new ArrayList<>();
                sid2List = sczbCzmxs.stream().map(ZBKOperateDetail::getLsh_2)
                        .filter(Objects::nonNull)
                        .filter(s -> !s.isEmpty())
                        .distinct().collect(Collectors.toList());
                String placeholders = sid2List.isEmpty() ? "''" : String.join(",", Collections.nCopies(sid2List.size(), "?"));
                String sql = "select czmx.f_sid_2 as bxt_lsh, ysxmxx.f_id as xmid, ysxmxx.f_xmbh as xmbh from" +
                        " tb_zbph_zbk_czmx  czmx join tb_zbph_zbk_rkmx rkmx on czmx.f_sid_2 in (" + placeholders +") and czmx.f_sid= rkmx.f_sid " +
                        "join tb_zbph_bcgdys_xmxx ysxmxx on rkmx.f_xmbh = ysxmxx.f_xmbh group by czmx.f_sid_2 , ysxmxx.f_id, ysxmxx.f_xmbh";
                List<Map<String, Object>> ysxmlist = jdbcTemplate.queryForList(sql, sid2List.toArray());
                if (ysxmlist.size() > 0) {
                    File zipFile = xfsbcgdYsManageService.exportShpForBxt(ysxmlist);
                    String zipPath = zipFile.getPath();
                    byte[] fileBytes = FileManageUtil.readLargeFileToByteArray(zipPath);
                    // 将字节数组编码为 Base64 字符串
                    String base64File = Base64.getEncoder().encodeToString(fileBytes);
                    String encode = URLEncoder.encode(base64File, "UTF-8");
                    String fileName = zipFile.getName();
                    int lastDotIndex = fileName.lastIndexOf(46);
                    if (lastDotIndex != -1) {
                        fileName = fileName.substring(0, lastDotIndex);
                    }
                    JSONObject readZipParams = new JSONObject();
                    readZipParams.put("fileName", fileName);
                    readZipParams.put("file", encode);

                    log.debug(":5.2.14. 上传补充耕地地块坐标：" + JSON.toJSON(readZipParams));
                    this.createHttp((JSONObject) JSON.toJSON(readZipParams), "/index/readZip");
                }
            }
        } catch (IOException ex) {
            log.error(":5.2.13. 上传补充耕地地块坐标接口异常：" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Uploads the zip of reduction parcels for successful BCGDHJCK details and returns the
     * /index/reduceLandZip reply. It returns an empty object when nothing is sent or an error is
     * caught.
     */
    @Override
    public JSONObject reduceLandZip(List<ZBKOperateDetail> czmxs) {
        log.debug("5.2.15.上传核减地块坐标接口开始czmxs:" + JSON.toJSONString(czmxs));
        JSONObject readZipResult = new JSONObject();
        try {
            if (czmxs.size() > 0) {
                List<ZBKOperateDetail> sczbCzmxs = czmxs.stream()
                        .filter(e -> e.getCzlx().equalsIgnoreCase(EnumZBKOutputType.BCGDHJCK.toValue()))
                        .collect(Collectors.toList());
                if (sczbCzmxs.size() > 0) {
                    //查出bxt_lsh,由bxt_lsh获取推送图斑表编号和该图斑编号的SHP路径，并将所有信息加入ysxmlist
                    List<String> sid2List = new ArrayList<>();
                    sid2List = sczbCzmxs.stream().map(ZBKOperateDetail::getLsh_2)
                            .filter(Objects::nonNull)
                            .filter(s -> !s.isEmpty())
                            .distinct().collect(Collectors.toList());
                    String placeholders = sid2List.isEmpty() ? "''" : String.join(",", Collections.nCopies(sid2List.size(), "?"));
                    // The SQL also requires f_czlx '2301', so a row whose lsh_2 matches but whose
                    // stored czlx differs is not exported.
                    String sql = "select czmx.f_sid_2 as bxt_lsh, czmx.f_sid as sid from tb_zbph_zbk_czmx" +
                            "  czmx where czmx.f_czlx='2301' and czmx.f_sid_2 in (" + placeholders +")";
                    List<Map<String, Object>> hjCzmxlist = jdbcTemplate.queryForList(sql, sid2List.toArray());
                    if (hjCzmxlist.size() > 0) {
                        File zipFile = zbhjManageService.exportHjShpForBxt(hjCzmxlist);
                        String zipPath = zipFile.getPath();
                        byte[] fileBytes = FileManageUtil.readLargeFileToByteArray(zipPath);
                        // 将字节数组编码为 Base64 字符串
                        String base64File = Base64.getEncoder().encodeToString(fileBytes);
                        String encode = URLEncoder.encode(base64File, "UTF-8");
                        String fileName = zipFile.getName();
                        int lastDotIndex = fileName.lastIndexOf(46);
                        if (lastDotIndex != -1) {
                            fileName = fileName.substring(0, lastDotIndex);
                        }
                        JSONObject readZipParams = new JSONObject();
                        readZipParams.put("fileName", fileName);
                        readZipParams.put("file", encode);

                        log.debug("5.2.15.上传核减地块坐标接口：" + JSON.toJSON(readZipParams));
                        readZipResult = this.createHttp((JSONObject) JSON.toJSON(readZipParams), "/index/reduceLandZip");
                    }
                }
            }
        } catch (Exception ex) {
            log.error("5.2.15.上传核减地块坐标接口异常：" + ex.getMessage());
            ex.printStackTrace();
        }
        return readZipResult;
    }

    /**
     * Backfills ZBKRkmxQdl rows for every qualifying lsh in tb_zbph_zbk_czmx that has none yet.
     * Each missing lsh is overlaid through getZbkQdlFromYzfx and its pieces are saved. There is no
     * try/catch, so an exception for one lsh stops the loop and reaches the caller.
     */
    @Override
    public void insertZbkQdl() {
        //check 1101类型哪些sid还没有入库
        String czmxSql = "select f_sid from tb_zbph_zbk_czmx where f_czlx='1101' and (f_zblx='01' or f_zblx='05')";
        //获取所有1101 01 05czmxsid
        List<String> sidCzmxList = jdbcTemplate.queryForList(czmxSql, String.class);
        //存在的qdl数据
        String qdlSql = "select distinct(f_sid) as f_sid from tb_zbph_zbk_rkmx_qdl";
        List<String> sidQdlList = jdbcTemplate.queryForList(qdlSql, String.class);
        List<String> diffrenceSidList = new ArrayList<>();
        if (sidCzmxList.size() > 0) {
            if (sidQdlList.size() > 0) {
                //筛选出尚未写入qdl表的sid
                diffrenceSidList = sidCzmxList.stream()
                        .filter(element -> !sidQdlList.contains(element))
                        .collect(Collectors.toList());
            } else {
                //第一次入库
                diffrenceSidList = sidCzmxList;
            }
            if (diffrenceSidList.size() > 0) {
                for (String sid : diffrenceSidList) {
                    String getdkListSql = "select rkmx.f_id,rkmx.f_dkid,rkmx.f_gdmj,st_astext(rkdk.f_shape) as wkt,rkmx.f_sid,EXTRACT(YEAR FROM rkmx.f_xmjgysrq) AS year" +
                            " from tb_zbph_zbk_rkmx  rkmx  join tb_zbph_zbk_rkdk rkdk on rkmx.f_czlx='1101' " +
                            "and (rkmx.f_zblx='01' or rkmx.f_zblx='05') and rkmx.f_sid=? and rkmx.f_dkid = rkdk.f_dkid";
                    List<Map<String, Object>> dkList = jdbcTemplate.queryForList(getdkListSql, sid);
                    if (dkList.size() > 0) {
                        //qdl入库
                        List<ZBKRkmxQdl> yzfxQdlList = getZbkQdlFromYzfx(sid, dkList);
                        if (yzfxQdlList.size() > 0) {
                            zbkRkmxQdlRepository.saveAll(yzfxQdlList);
                        }
                    }
                }
            }
        }
    }

    /**
     * Splits a lsh's parcels into pages of qdlDksize and overlays each page, concatenating the
     * results. With 250 parcels and a size of 100, page is 2 plus 1 for the remainder, giving
     * calls for 100, 100 and 50 parcels. A list of 100 or fewer parcels uses a single call.
     */
    private List<ZBKRkmxQdl> getZbkQdlFromYzfx(String sid, List<Map<String, Object>> oneSidDkList) {
        List<ZBKRkmxQdl> qdlList = new ArrayList<>();
        //地块数超过每次上报的数量时，拆分多次上报
        String pageSizeStr = qdlDksize;
        int pageSize = Integer.valueOf(pageSizeStr);
        int totalSize = oneSidDkList.size();
        if (totalSize < pageSize || totalSize == pageSize) {
            qdlList = getZbkQdlFromYzfxSub(sid, oneSidDkList);
        } else {
            int page = totalSize / pageSize;
            if (totalSize % pageSize > 0) {
                page += 1;
            }
            for (int i = 0; i < page; i++) {
                List<Map<String, Object>> onePageDkList = getPage(oneSidDkList, (i + 1), pageSize);
                List<ZBKRkmxQdl> onePageQdlList = new ArrayList<>();

                onePageQdlList = getZbkQdlFromYzfxSub(sid, onePageDkList);
                qdlList.addAll(onePageQdlList);
            }
        }
        return qdlList;
    }


    /**
     * 调用接口获取地块的前地类结果
     */
    private List<ZBKRkmxQdl> getZbkQdlFromYzfxSub(String sid, List<Map<String, Object>> dkList) {
        // Builds one overlay request for a page of parcels and turns the reply into ZBKRkmxQdl
        // pieces. The year comes from the first parcel only, and every piece records that year
        // minus one as querytime. "2019" is used only when the year text is empty. A reply without
        // StatusCode 200 is logged and yields an empty list.
        List<ZBKRkmxQdl> onePageQdlList = new ArrayList<>();
        String serviceName = this.qdlService;
        String year = dkList.get(0).get("year").toString();
        String preYear = "2019";
        if (year.length() > 0) {
            // EXTRACT returns a numeric value whose text may include a fraction, so it is parsed
            // as a double first: "N.0" gives N and a preYear of N−1.
            double yearDouble = Double.parseDouble(year);
            int yearInt = (int) yearDouble;
            int preYearInt = yearInt - 1;
            preYear = String.valueOf(preYearInt);
        }
        HashMap<String, Object> map = new HashMap<String, Object>() {
            {
                // Each block carries the parcel WKT, wkid "4490", and the rkmx f_id as dk_id.
                // Replies are matched back through DK_ID, so that id must come back unchanged.
                put("Blocks", dkList.stream().map(m -> TaskBlockDTO.builder()
                        .wkt(m.get("wkt").toString()).wkid("4490").dk_id(m.get("f_id").toString())
                        .build()).collect(Collectors.toList()));
                put("ApplicationGUID", ConfigConstant.GeoServerConfig.Service_Key);
                if (!qdlDefaultYear) {
                    //对应年份-1
                    put("yearmonth", String.valueOf((int) Double.parseDouble(year) - 1));
                }
            }
        };
        log.info("定时任务获取前地类参数:" + map.toString());
        JSONObject object = geoserverUtil.httpCreateByType(serviceName, "yzfx", map);
        log.info("定时任务获取前地类结果:" + object.toString());
        if (object.getInteger("StatusCode") == 200) {
            List<JSONObject> resultList = object.getJSONArray("Results").toJavaList(JSONObject.class);
            if (resultList.size() > 0) {
                // The ratio method is used here, so pieces are always scaled to the parcel area
                // rather than checked against the tolerance.
                setQdlmjEqualRkmxMjRatio(onePageQdlList, sid, dkList, resultList, preYear);
            }
        } else {
            log.error("定时任务获取前地类失败:" + object.getString("Message"));
        }
        return onePageQdlList;
    }

    /**
     * Tolerance variant. For each parcel it sums the pieces' YZMJ, scales the sum by 0.0001 and
     * rounds to four decimals. If isEqualQdlmj accepts that total, each piece is scaled and
     * rounded the same way, and the last piece takes f_gdmj minus the earlier pieces so the parts
     * add up exactly. With f_gdmj 1.0 and YZMJ values 6000 and 4050, the total 1.005 is within 1%,
     * giving pieces of 0.6 and 0.4. Totals outside the tolerance are logged and the parcel gets no
     * pieces.
     */
    private void setQdlmjEqualRkmxMj(List<ZBKRkmxQdl> onePageQdlList,String sid, List<Map<String, Object>> dkList, List<JSONObject> yzfxList,String preYear) {
        if (dkList.size() > 0) {

            for(Map<String,Object> dk:dkList)
            {
                String zbid = dk.get("f_id").toString();
                Double rkgdmj = 0.0;
                // f_gdmj is read as a BigDecimal or a Double; any other type, including null,
                // leaves 0.0.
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
                        log.error("定时任务获取前类不在容差内-zbid是:"+zbid+";前地类面积总和是:"+qdlmjTotalMj+";原始面积是:"+rkgdmj);
                    }
                }
            }
        }
    }

    /**
     * Ratio variant. For each parcel with a positive piece total, every piece is scaled by
     * f_gdmj/total and rounded to four decimals, and the last piece takes the remainder. With
     * f_gdmj 1.0 and YZMJ values 7000 and 5000, the total is 1.2 and the ratio 0.8333, so the
     * pieces are 0.5833 and 1.0 − 0.5833 = 0.4167. A zero total skips the parcel.
     */
    private void setQdlmjEqualRkmxMjRatio(List<ZBKRkmxQdl> onePageQdlList,String sid, List<Map<String, Object>> dkList, List<JSONObject> yzfxList,String preYear) {
        if (dkList.size() > 0) {

            for(Map<String,Object> dk:dkList)
            {
                // A piece belongs to this parcel when its DK_ID text equals the parcel's f_id
                // text, which is the id sent as dk_id.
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
     * Relative check: |rkmj − qdlmj| ≤ tolerance × rkmj. With a tolerance of 0.01 and rkmj 2.0,
     * the allowance is 0.02, so 2.015 passes and 2.03 fails. A zero rkmj accepts only a zero
     * qdlmj.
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
     * Returns a 1-based page of the list. Page 3 of size 100 over 250 items covers indices 200 to
     * 249. A page past the end, or an empty list, gives a new empty list. subList returns a view
     * backed by originalList, not a copy.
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
    
    @Override
    @Transactional(rollbackFor = Exception.class)
    public JSONObject syncZbgx(String xmid) {
        // Hooks one project. It builds a ZbgxSyncParam from the project, its bcgd details per
        // xzqdm and the project's still-unsynced outbound details, then posts it. The details go
        // from "0" to "1" before the call, and to "2" or back to "0" after it. Exceptions are
        // logged, and the result returned is empty unless a reply had already arrived.
        JSONObject result = new JSONObject();
        try {
            log.info("开始挂钩单个项目syncZbgx,xmid：" + xmid);

            // 获取项目信息
            ZgckXmxx zgckXmxx = zgckXmxxService.findById(xmid);
            List<ZgckBcgdXzqDetail> bcgdXzqDetails = zgckBcgdXzqDetailService.findByXmid(xmid);
            ZbgxSyncParam zbgxSyncParam = new ZbgxSyncParam();
            zbgxSyncParam.setXmmc(zgckXmxx.getXmmc());
            // A null f_xmxz makes the switch throw NullPointerException, which the catch block
            // logs.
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
            // Sums bcgdmj through BigDecimal.valueOf so decimal inputs add exactly: 0.1 and 0.2
            // give 0.3 rather than 0.30000000000000004.
            zbgxSyncParam.setYbcgdmj(bcgdXzqDetails.stream().map(item -> BigDecimal.valueOf(item.getBcgdmj())).reduce(BigDecimal.ZERO, BigDecimal::add).doubleValue());
            // Null or 0 becomes "否" and any other integer becomes "是". Text that is not an integer
            // throws NumberFormatException.
            zbgxSyncParam.setCnxmbs(Objects.isNull(zgckXmxx.get("f_sfkcn")) || 0 == Integer.parseInt(String.valueOf(zgckXmxx.get("f_sfkcn"))) ? "否" : "是");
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
            mxDatas.forEach(mxData -> mxData.setSyncFlag("1"));
            zbkOperateDetailRepository.saveAll(mxDatas);
            // Copies are taken because zblx is rewritten to the remote value for grouping.
            // Rewriting the originals would persist the remote value when mxDatas is saved below.
            List<ZgckBcgdXzqDetail> tempBcgdXzqDetails = BeanUtil.copyToList(bcgdXzqDetails, ZgckBcgdXzqDetail.class);
            // The bcgd details are grouped by xzqdm and the operation details by zbxzqdm, so each
            // ggData entry receives only the operation details of its own code.
            Map<String, List<ZgckBcgdXzqDetail>> bcgdXzqDetailsGroup = tempBcgdXzqDetails.stream().peek(item -> {
                item.setZblx(getBjZblx(item.getZblx()));
            }).collect(Collectors.groupingBy(ZgckBcgdXzqDetail::getXzqdm));
            List<ZBKOperateDetail> tempMxDatas = BeanUtil.copyToList(mxDatas, ZBKOperateDetail.class);
            Map<String, List<ZBKOperateDetail>> mxDatasGroup = tempMxDatas.stream().peek(item -> {
                item.setZblx(getBjZblx(item.getZblx()));
            }).collect(Collectors.groupingBy(ZBKOperateDetail::getZbxzqdm));

            List<ZbgxGgDataParam> ggData = new ArrayList<>();
            bcgdXzqDetailsGroup.forEach((xzqdm, bcgdXzqs) -> {
                ZbgxGgDataParam ggDataParam = new ZbgxGgDataParam();
                ggDataParam.setZbxzqdm(xzqdm);
                // The three area totals are split by remote zblx; a detail whose type matches none
                // of them is added to none.
                ggDataParam.setGgxfsrkzb(bcgdXzqs.stream().filter(item -> EnumZBKType.XFSRKBCGDZB.toValue().equals(item.getZblx())).map(item -> BigDecimal.valueOf(item.getBcgdmj())).reduce(BigDecimal.ZERO, BigDecimal::add).doubleValue());
                ggDataParam.setGgycbkzb(bcgdXzqs.stream().filter(item -> EnumZBKType.YCBKJZZB.toValue().equals(item.getZblx())).map(item -> BigDecimal.valueOf(item.getBcgdmj())).reduce(BigDecimal.ZERO, BigDecimal::add).doubleValue());
                ggDataParam.setGgygjtczb(bcgdXzqs.stream().filter(item -> EnumZBKType.YGJTCZB.toValue().equals(item.getZblx())).map(item -> BigDecimal.valueOf(item.getBcgdmj())).reduce(BigDecimal.ZERO, BigDecimal::add).doubleValue());
                Double ggycbkzbst = bcgdXzqs.stream().filter(item -> EnumZBKType.YCBKJZZB.toValue().equals(item.getZblx())).map(item -> BigDecimal.valueOf(item.getBcstmj())).reduce(BigDecimal.ZERO, BigDecimal::add).doubleValue();
                // doubleValue never returns null, so this check sends a negative or zero stmj sum
                // as 0.0.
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
                        // Merges details of the same remote zblx. The first detail is copied, and
                        // the zbgm and stgm of the rest are added with BigDecimal, so 0.3 and 0.45
                        // give 0.75. All other fields come from the first detail in stream order.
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
                        // Keeps the smallest lsh by numeric value, so "999" wins over "1002". A
                        // non-numeric lsh throws NumberFormatException.
                        String lsh = temp.stream().map(ZbczmxSyncParam::getLsh).min(Comparator.comparing(Long::valueOf)).get();
                        reduce.setLsh(lsh);
                        zbczmxSyncParams.add(reduce);
                    }
                    ggDataParam.setMxData(zbczmxSyncParams);
                }
                ggData.add(ggDataParam);
            });
            zbgxSyncParam.setGgData(ggData);
            log.debug(xmid + "：5.2.6. 建设项目挂钩补充耕地指标信息（占补关系）挂钩请求参数：" + JSON.toJSONString(zbgxSyncParam));
            result = createHttp((JSONObject) JSON.toJSON(zbgxSyncParam), "/index/syncZbgxXfs");
            // Any reply other than 10000, including the code-500 error reply, returns the details
            // to "0" so a later run can retry them.
            if (10000 == result.getInteger("code")) {
                mxDatas.forEach(czmx -> {
                    czmx.setSyncFlag("2"); // 同步成功
                    czmx.setSyncTime(new Date());
                });
                zbkOperateDetailRepository.saveAll(mxDatas);
                log.info("成功挂钩单个项目syncZbgx,xmid：" + xmid);
            } else {
                mxDatas.forEach(czmx -> czmx.setSyncFlag("0")); // 同步失败，恢复到未同步的状态
                zbkOperateDetailRepository.saveAll(mxDatas);
            }
        } catch (Exception e) {
            log.error("错误挂钩单个项目syncZbgx,xmid：" + xmid + ";error:" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * sheng is always defaultXzqdm. A six-character code gives shi as its first four characters
     * plus "00", and xian as the code itself. Anything else is read as a comma list, optionally
     * wrapped in brackets: "[110101, 110202]" gives xian "110101,110202" and shi "110100,110200",
     * with duplicate shi values removed. An entry shorter than four characters throws
     * StringIndexOutOfBoundsException, and a null code sets only sheng.
     */
    private void setXmXzqdmForZbgx(ZbgxSyncParam zbgxSyncParam, String xmXzqdm) {
        zbgxSyncParam.setSheng(defaultXzqdm);
        if (xmXzqdm != null && xmXzqdm.length() == 6) {
            zbgxSyncParam.setShi(xmXzqdm.substring(0, 4) + "00");
            zbgxSyncParam.setXian(xmXzqdm);
        } else if (xmXzqdm != null) {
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
                    shiList.add(s.trim().substring(0, 4) + "00");
                }
                shiList = shiList.stream()
                        .distinct()
                        .collect(Collectors.toList());
                String shi = String.join(",", shiList);
                zbgxSyncParam.setShi(shi);
            }
        }
    }

    /**
     * Unhooks one project. A blank xmid throws IllegalArgumentException to the caller. A missing
     * project, or a cklx in the non-sync list, returns null without calling the remote side. The
     * confirmation number is sent with its BCGDXXQRD prefix removed, and bz carries the unhook
     * info or "".
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public JSONObject cxggZbgx(String xmid) {
        log.info("cxggZbgx获取项目信息xmid：" + xmid);
        if (StringUtils.isEmpty(xmid)) {
            throw new IllegalArgumentException("项目ID不能为空");
        }
        ZgckXmxx zgckXmxx = zgckXmxxService.findById(xmid);
        log.info("cxggZbgx获取项目信息zgckXmxx：" + zgckXmxx);
        if (Objects.isNull(zgckXmxx)) {
            return null;
        }
        if (this.isNonSync(zgckXmxx.getCklx())) {
            log.info("cxggZbgx获取项目信息zgckXmxx：" + zgckXmxx.toString() + ";指标类型不需要同步");
            return null;
        }
        ZbgxCxggParam cxggParam = new ZbgxCxggParam();
        log.info("cxggZbgx获取项目信息getBcgdxxqrdh：" + zgckXmxx.getBcgdxxqrdh());
        cxggParam.setBcgdqrdbh(zgckXmxx.getBcgdxxqrdh().replace(EnumLshType.BCGDXXQRD.toValue(), ""));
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

    /**
     * Asks the remote side whether projects have been verified. With no xmid, every project
     * matching the p51, verification 0, unhook 0 filter is checked; otherwise only the given
     * project is. Projects without a confirmation number are skipped. A 10000 reply with hxbs "是"
     * sets verification to 1, copies hxsj, pzjg, jsxm_pzsj and jsxmbh into the project, and saves
     * it.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void hxZbgx(String xmid) {
        try {
            List<ZgckXmxx> zgckXmxxes = new ArrayList<ZgckXmxx>();
            if (StringUtils.isEmpty(xmid)) {
                zgckXmxxes = zgckXmxxService.findByFilter("Q_f_processstate_S_EQ=p51;Q_f_verification_N_EQ=0;Q_f_unhook_N_EQ=0");
            } else {
                ZgckXmxx zgckXmxx = zgckXmxxService.findById(xmid);
                zgckXmxxes.add(zgckXmxx);
            }
            log.info(xmid + "：5.2.8. 建设项目挂钩补充耕地指标信息（占补关系）核销（省级获取）项目列表：" + JSON.toJSONString(zgckXmxxes));
            //过滤不需要同步的项目
            zgckXmxxes = zgckXmxxes.stream().filter(item -> !this.isNonSync(item.getCklx())).collect(Collectors.toList());
            log.info(xmid + "：5.2.8. 建设项目挂钩补充耕地指标信息（占补关系）核销（省级获取）过滤后的项目列表：" + JSON.toJSONString(zgckXmxxes));
            // A single try covers the whole loop, so an exception for one project stops the checks
            // for the rest.
            for (ZgckXmxx xmxx : zgckXmxxes) {
                JSONObject param = new JSONObject();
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
            log.info(xmid + "：5.2.7. 建设项目挂钩补充耕地指标信息（占补关系）核销（省级获取）异常：" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Fetches all remote figures for xzqdm and zbnd, where a blank zbnd means the current year. On
     * 10000 the figures are stored as a new ZBKBaseDetail row with a random id, so each successful
     * call adds a row.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public JSONObject getAllzb(String xzqdm, String zbnd) {
        JSONObject paramJson = new JSONObject();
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
        if (info.getInteger("code").intValue() == 10000) {
            ZBKBaseDetail zbkBaseDetail = info.getJSONObject("data").toJavaObject(ZBKBaseDetail.class);
            zbkBaseDetail.setId(UUID.randomUUID().toString());
            zbkBaseDetail.setUpdatetime(new Date());
            zbkBaseDetailRepository.save(zbkBaseDetail);
        }
        return info;
    }

    /**
     * Pulls remote operation details incrementally and acknowledges them. startTime is the last
     * stored sync time and is left out on the first run. The details are stored with new ids, czzt
     * 0 and one shared sync time, sorted by czrq. The remote "id" values are then joined and sent
     * to zbczmxSubmit.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public JSONObject getAllzbczmx(String xzqdm, String zbnd) {
        JSONObject result = new JSONObject();
        try {
            if (StringUtils.isBlank(zbnd)) {
                zbnd = DateUtil.format(new Date(), "yyyy");
            }
            Date date = zbczmxSyncRepository.queryLastSyncTime();
            JSONObject paramJson = new JSONObject();
            paramJson.put("xzqdm", xzqdm);
            paramJson.put("zbnd", zbnd);
            if (date != null) {
                paramJson.put("startTime", DateUtil.format(date, "yyyy-MM-dd HH:mm:ss"));
            }
            result = this.createHttp(paramJson, "/index/getAllzbczmx");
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
                        // setId replaces any id read from the reply, so the remote ids survive
                        // only in the string built below.
                        item.setId(UUID.randomUUID().toString().replace("-", ""));
                        item.setCzzt(0);
                        item.setSyncTime(now);
                    })
                    .sorted(Comparator.comparing(ZbczmxSyncDetail::getCzrq))
                    .collect(Collectors.toList());
            zbczmxSyncRepository.saveAll(detailList);

            String ids = data.stream().map(item -> {
                JSONObject mxData = (JSONObject) item;
                return mxData.getString("id");
            }).collect(Collectors.joining(","));
            // 处理同步的操作明细
            zbczmxSubmit(ids);
        } catch (Exception e) {
            log.error("5.2.10. 获取部级操作明细异常：" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 释放关联的指标冻结，并将释放产生的操作明细关联到部级操作明细
     */
    private void zbkBjDjCxMxSync(ZbczmxSyncDetail czmx) {
        // Releases the freezes linked to a remote detail. Local details with the same gllsh supply
        // lsh values, and each matching Zbdj is reverted in turn. The details created by each
        // release, found by its jdlsh, are then linked to the remote lsh through gllsh.
        List<ZBKOperateDetail> djOperates = zbkOperateDetailRepository.findByGllsh(czmx.getGllsh());
        List<String> djlsh = djOperates.stream().map(ZBKOperateDetail::getLsh).collect(Collectors.toList());
        List<Zbdj> zbdjs = zbdjService.findByFilter("Q_f_djlsh_S_EQ=" + djlsh);
        for (Zbdj zbdj : zbdjs) {
            //释放冻结的指标
            zbkFreezeHandler.revert(zbdj, null);
            List<ZBKOperateDetail> zbkCzmxs = zbkOperateDetailRepository.findByLsh(zbdj.getJdlsh());
            zbkCzmxs.forEach(item -> item.setGllsh(czmx.getLsh()));
            zbkOperateDetailRepository.saveAll(zbkCzmxs);
        }
    }

    /**
     * 按部级操作明细在本地登记并冻结指标，并将冻结产生的操作明细关联到部级操作明细
     */
    private void zbkBjDjMxSync(ZbczmxSyncDetail czmx, ZBKInputDetail rkzb) {
        // Mirrors a remote freeze locally. It builds a Zbdj from the remote detail, saves it, and
        // adds one ZbdjMx for the given input record. It then freezes under a user built from the
        // remote operator and links the resulting details, found by djlsh, to the remote lsh
        // through gllsh.
        Zbdj zbdj = new Zbdj();
        zbdj.setZBXzqmc(czmx.getCbzbxzqmc());
        zbdj.setZBXzqdm(czmx.getCbzbxzqdm());
        zbdj.setDjjb("1");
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
        // Remote zblx "02" is stored as the YCBKJZZB value; any other remote value is stored as
        // received.
        zbdj.setZblx("02".equals(czmx.getZblx()) ? EnumZBKType.YCBKJZZB.toValue() : czmx.getZblx());
        zbdj.setDjlx("1");
        zbdj.setLscn(0.0);
        zbdjService.saveOrUpdate(zbdj, null);

        ZbdjMx zbdjMx = new ZbdjMx();
        zbdjMx.setId(UUID.randomUUID().toString().replace("-", ""));
        // xmid is read from zbdj after saveOrUpdate, so the order of these two steps matters.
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
        List<ZBKOperateDetail> zbkCzmxs = zbkOperateDetailRepository.findByLsh(zbdj.getDjlsh());
        zbkCzmxs.forEach(item -> item.setGllsh(czmx.getLsh()));
        zbkOperateDetailRepository.saveAll(zbkCzmxs);
    }

    /**
     * 回退关联的核减记录，并将待处理流水关联到当前操作明细
     */
    private void zbkBjHjCxtMxSync(ZbczmxSyncDetail czmx) {
        // Reverts the reductions linked to a remote detail. gllsh gives local details, their lsh
        // values give output details, and the xmbh values of those output details select the Zbhj
        // records to revert.
        List<ZBKOperateDetail> hjCzmxs = zbkOperateDetailRepository.findByGllsh(czmx.getGllsh());
        List<String> hjLshs = hjCzmxs.stream().map(ZBKOperateDetail::getLsh).collect(Collectors.toList());
        List<ZBKOutputDetail> hjCkmxs = hjLshs.stream().map(lsh -> zbkOutputDetailService.findListBySid(lsh)).flatMap(Collection::stream).collect(Collectors.toList());
        List<String> hjXmids = hjCkmxs.stream().map(ZBKOutputDetail::getXmbh).collect(Collectors.toList());
        // 逐条回退核减
        List<Zbhj> zbhjs = zbhjService.findByFilter("Q_f_id_S_IN=" + hjXmids);
        // Each matched reduction is reverted separately, and each revert is followed by the gllsh
        // linking below.
        for (Zbhj zbhj : zbhjs) {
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
        // Mirrors a remote reduction locally. It creates a finished Zbhj (czlx "03", state "p51")
        // whose processId is the remote lsh, adds one ZbhjMx against the input record's id, then
        // runs the subtraction at once under a user built from the remote operator.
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
        zbhj.setXmbh(baseSidService.generateLsh(czmx.getCbzbxzqdm(), EnumLshType.ZBHJ));
        zbhj.setXzqdm(czmx.getCzxzqdm());
        zbhj.setXzqmc(czmx.getCzxzqmc());
        zbhj.setUpdateDate(czrq);
        zbhjService.saveOrUpdate(zbhj, null);

        ZbhjMx zbhjMx = new ZbhjMx();
        zbhjMx.setId(UUID.randomUUID().toString().replace("-", ""));
        zbhjMx.setHjzbgm(czmx.getZbgm());
        zbhjMx.setHjstgm(czmx.getStgm());
        zbhjMx.setRkzbgm(0.0);
        zbhjMx.setRkstgm(0.0);
        zbhjMx.setXmid(zbhj.getXmid());
        zbhjMx.setZbid(rkzb.getId());
        zbhjMxRepository.save(zbhjMx);

        SysUser sysUser = getTempSysUser(czmx);
        // 本级直接核减
        zbkSubtractionHandler.subtraction(Lists.newArrayList(zbhjMx), zbhj, sysUser);

        String hjlsh = "待产品完善";
        List<ZBKOperateDetail> zbkCzmxs = zbkOperateDetailRepository.findByLsh(hjlsh);
        zbkCzmxs.forEach(item -> item.setGllsh(czmx.getLsh()));
        zbkOperateDetailRepository.saveAll(zbkCzmxs);
    }


    /**
     * Builds a user with an empty id from the remote detail's operator, czxzqdm and czxzqmc. This
     * user is passed to the freeze and subtraction handlers as the acting user.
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
        // Posts xzqdm and zbnd to /index/updateIndicatorIssuance and returns the reply unchanged.
        // getZbsx calls it after a successful fetch.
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
        // Posts only xzqdm and returns the reply unchanged; nothing is stored.
        JSONObject param = new JSONObject();
        param.put("xzqdm", xzqdm);
        return createHttp(param, "/index/getHistoryDetails");
    }

    /**
     * 获取结转指标
     */
    @Override
    public JSONObject getCarryoverIndex(String xzqdm) {
        // Same single-parameter call, for the carry-over path; nothing is stored.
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
        // Loads the latest tb_zbph_sync_jzzb row for each f_xzqdm into the local library, with one
        // input call per row. Each row's code goes through getJzzbxzqdm first, and negative
        // figures become 0. The ycbk figures are split into 水田 (0101) and 旱地 (0103) records. ygjtc
        // and cn each become one record when slzb or stzb is positive. There is no catch, so an
        // exception propagates and, with rollbackFor Exception, the transaction is rolled back.
        String queryJzzbSql = "select base.* from tb_zbph_sync_jzzb base inner join (select " +
                "f_xzqdm, max(f_jzsd) as f_jzsd from tb_zbph_sync_jzzb group by f_xzqdm) as t on " +
                "base.f_xzqdm = t.f_xzqdm and base.f_jzsd = t.f_jzsd";

        List<Map<String, Object>> latestZBKData = jdbcTemplate.queryForList(queryJzzbSql);

        for (Map<String, Object> zbkBaseDetail : latestZBKData) {
            String xzqdmOld = zbkBaseDetail.get("f_xzqdm").toString();
            String xzqdm = getJzzbxzqdm(xzqdmOld);
            if (!xzqdmOld.equalsIgnoreCase(xzqdm)) {
                log.info("inputBjZbk,xzqdmOld:{},xzqdm:{}", xzqdmOld, xzqdm);
            }

            String xzqmc = "";
            Region xianRegion = regionService.queryRegionByCode(xzqdm, null);
            if (Objects.nonNull(xianRegion)) {
                xzqmc = xianRegion.getName();
            }

            // Every record of a row copies this template, so they all share its xmbh, codes and
            // names; only the figures, zblx and land class differ.
            List<ZBKInputDTO> inputDTOS = new ArrayList<>();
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

            // Case 1: when slzb, stzb and lscn are all ≤ 0, one YCBKJZZB record is created whose
            // figures all clamp to 0.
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
            // Skipped when both slzb and stzb are ≤ 0, even if lscn is positive.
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

            // One input call per row, so each row's records are added together.
            if (inputDTOS.size() > 0)
                zbkManagerService.input(inputDTOS);
        }
    }

    /**
     * 将基期指标导入到指标库中
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void inputBjZbk() {
        //按行政区查询最新时点的指标
        String queryJzzbSql = "select base.* from tb_zbph_sync_jzzb base inner join (select f_xzqdm, max(f_jzsd) as f_jzsd from tb_zbph_sync_jzzb group by f_xzqdm) as t on base.f_xzqdm = t.f_xzqdm and base.f_jzsd = t.f_jzsd";
        // Simpler variant of inputBjZbkYn. The ycbk record is always added, with negatives clamped
        // to 0 and no split by land class. ygjtc and cn records are added when slzb or stzb is
        // positive. Codes are remapped through getJzzbxzqdm, and each row gets its own xmbh.
        List<Map<String, Object>> latestZBKData = jdbcTemplate.queryForList(queryJzzbSql);

        for (Map<String, Object> zbkBaseDetail : latestZBKData) {
            String xzqdmOld = zbkBaseDetail.get("f_xzqdm").toString();
            String xzqdm = getJzzbxzqdm(xzqdmOld);
            if(!xzqdmOld.equalsIgnoreCase(xzqdm))
            {
                log.info("inputBjZbk,xzqdmOld:{},xzqdm:{}", xzqdmOld, xzqdm);
            }
            String xzqmc = "";
            Region xianRegion = regionService.queryRegionByCode(xzqdm, null);
            if (Objects.nonNull(xianRegion)) {
                xzqmc = xianRegion.getName();
            }

            List<ZBKInputDTO> inputDTOS = new ArrayList<>();
            ZBKInputDetail zbkInputDetail = new ZBKInputDetail();
            zbkInputDetail.setId(UUID.randomUUID().toString());
            zbkInputDetail.setZbxzqdm(xzqdm);
            zbkInputDetail.setZbxzqmc(xzqmc);
            zbkInputDetail.setCzxzqdm(xzqdm);
            zbkInputDetail.setCzxzqmc(xzqmc);
            zbkInputDetail.setCnzb(0d);
            zbkInputDetail.setGddb(0d);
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
            //ycbk指标，负值按0入库
            double ycbkslzb = Double.parseDouble(zbkBaseDetail.get("f_ycbkslzb").toString());
            double ycbkstzb = Double.parseDouble(zbkBaseDetail.get("f_ycbkstzb").toString());
            double ycbklscn = Double.parseDouble(zbkBaseDetail.get("f_ycbklscn").toString());
            ZBKInputDetail ycbkInputDetail = new ZBKInputDetail();
            BeanUtil.copyProperties(zbkInputDetail, ycbkInputDetail);
            ycbkInputDetail.setGdmj(ycbkslzb < 0 ? 0 : ycbkslzb);
            ycbkInputDetail.setStmj(ycbkstzb < 0 ? 0: ycbkstzb);
            ycbkInputDetail.setCnzb(ycbklscn < 0 ? 0 : ycbklscn);
            ycbkInputDetail.setZblx(EnumZBKType.YCBKJZZB.toValue());
            ZBKInputDTO inputDTOJz = new ZBKInputDTO();
            inputDTOJz.setZbkInputDetail(ycbkInputDetail);
            inputDTOS.add(inputDTOJz);

            //ygjtc指标，数量与水田均不大于0时不入库
            double ygjtcslzb = Double.parseDouble(zbkBaseDetail.get("f_ygjtcslzb").toString());
            double ygjtcstzb = Double.parseDouble(zbkBaseDetail.get("f_ygjtcstzb").toString());
            double ygjtclscn = Double.parseDouble(zbkBaseDetail.get("f_ygjtclscn").toString());
            // Written as "not ≤ 0 or not ≤ 0", which means slzb or stzb is positive.
            if(!(ygjtcslzb <= 0) || !(ygjtcstzb <= 0)) {
                ZBKInputDetail ygjtcInputDetail = new ZBKInputDetail();
                BeanUtil.copyProperties(zbkInputDetail, ygjtcInputDetail);
                ygjtcInputDetail.setGdmj(ygjtcslzb < 0 ? 0 : ygjtcslzb);
                ygjtcInputDetail.setStmj(ygjtcstzb < 0 ? 0: ygjtcstzb);
                ygjtcInputDetail.setCnzb(ygjtclscn < 0 ? 0 : ygjtclscn);
                ygjtcInputDetail.setZblx(EnumZBKType.YGJTCZB.toValue());
                ZBKInputDTO inputDTO = new ZBKInputDTO();
                inputDTO.setZbkInputDetail(ygjtcInputDetail);
                inputDTOS.add(inputDTO);
            }

            //cn指标，数量与水田均不大于0时不入库
            double cnslzb = Double.parseDouble(zbkBaseDetail.get("f_cnslzb").toString());
            double cnstzb = Double.parseDouble(zbkBaseDetail.get("f_cnstzb").toString());
            double cnlscn = Double.parseDouble(zbkBaseDetail.get("f_cnlscn").toString());
            if(!(cnslzb <= 0) || !(cnstzb <= 0)) {
                ZBKInputDetail cnInputDetail = new ZBKInputDetail();
                BeanUtil.copyProperties(zbkInputDetail, cnInputDetail);
                cnInputDetail.setGdmj(cnslzb < 0 ? 0 : cnslzb);
                cnInputDetail.setStmj(cnstzb < 0 ? 0: cnstzb);
                cnInputDetail.setCnzb(cnlscn < 0 ? 0 : cnlscn);
                cnInputDetail.setZblx(EnumZBKType.CNZB.toValue());
                ZBKInputDTO inputDTO = new ZBKInputDTO();
                inputDTO.setZbkInputDetail(cnInputDetail);
                inputDTOS.add(inputDTO);
            }

            if(inputDTOS.size() > 0) {
                zbkManagerService.input(inputDTOS);
            }
        }
    }

    /**
     * @Description：同步基期指标（折算后）
     * @return：同步接口返回结果
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public JSONObject syncJzzbbZsh() {
        // Reports the latest base figures for each code to /index/syncJzzbbZsh as one array. Codes
        // are remapped, and rows with the same mapped code are summed, so two source rows mapped
        // to one code with ycbkslzb 1.5 and 2.0 report 3.5. Errors are logged and the empty result
        // is returned.
        JSONObject result = new JSONObject();

        try {
            //按行政区查询最新时点的指标
            String queryJzzbSql = "select base.* from tb_zbph_sync_jzzb base inner join (select f_xzqdm, max(f_jzsd) as f_jzsd from tb_zbph_sync_jzzb group by f_xzqdm) as t on base.f_xzqdm = t.f_xzqdm and base.f_jzsd = t.f_jzsd";
            List<Map<String, Object>> latestZBKData = jdbcTemplate.queryForList(queryJzzbSql);
            List<JzzbbZshSync> zshList = new ArrayList<JzzbbZshSync>();
            Date o = new Date();
            for (Map<String, Object> zbkBaseDetail : latestZBKData) {
                JzzbbZshSync jzzbbZshSync = new JzzbbZshSync();
                String xzqdmOld = zbkBaseDetail.get("f_xzqdm").toString();
                String xzqdm = getJzzbxzqdm(xzqdmOld);
                if(!xzqdmOld.equalsIgnoreCase(xzqdm))
                {
                    log.info("inputBjZbk,xzqdmOld:{},xzqdm:{}", xzqdmOld, xzqdm);
                }

                String xzqmc = regionService.getFullXzqmc(xzqdm);

                jzzbbZshSync.setXzqdm(xzqdm);
                jzzbbZshSync.setXzqmc(xzqmc);
                jzzbbZshSync.setSfyzs("是");
                String jzsdOld = zbkBaseDetail.get("f_jzsd").toString();
                // Only the first 19 characters of the f_jzsd text are parsed, which drops
                // fractional seconds. o is overwritten by each row, so every child gets the jzsd
                // of the last row processed.
                String jzsd = jzsdOld.substring(0,19);
                o= (cn.hutool.core.date.DateUtil.parse(jzsd));
                //ycbk指标，负值记入qz对应字段
                double ycbkslzb = Double.parseDouble(zbkBaseDetail.get("f_ycbkslzb").toString());
                double ycbkstzb = Double.parseDouble(zbkBaseDetail.get("f_ycbkstzb").toString());
                double ycbklscn = Double.parseDouble(zbkBaseDetail.get("f_ycbklscn").toString());
                // A negative ycbk figure goes into the matching qz field instead. The qz column is
                // added to it below, so ycbkslzb −2 and f_qzslzb 5 give qzslzb 3.
                if(ycbkslzb < 0){
                    jzzbbZshSync.setQzslzb(ycbkslzb);
                }else {
                    jzzbbZshSync.setYcbkslzb(ycbkslzb);
                }
                if(ycbkstzb < 0){
                    jzzbbZshSync.setQzstzb(ycbkstzb);
                }else {
                    jzzbbZshSync.setYcbkstzb(ycbkstzb);
                }
                if(ycbklscn < 0){
                    jzzbbZshSync.setQzlscn(ycbklscn);
                }else {
                    jzzbbZshSync.setYcbklscn(ycbklscn);
                }


                //ygjtc指标
                double ygjtcslzb = Double.parseDouble(zbkBaseDetail.get("f_ygjtcslzb").toString());
                double ygjtcstzb = Double.parseDouble(zbkBaseDetail.get("f_ygjtcstzb").toString());
                double ygjtclscn = Double.parseDouble(zbkBaseDetail.get("f_ygjtclscn").toString());
                jzzbbZshSync.setYgjtcslzb(ygjtcslzb);
                jzzbbZshSync.setYgjtcstzb(ygjtcstzb);
                jzzbbZshSync.setYgjtclscn(ygjtclscn);

                //cn指标
                double cnslzb = Double.parseDouble(zbkBaseDetail.get("f_cnslzb").toString());
                double cnstzb = Double.parseDouble(zbkBaseDetail.get("f_cnstzb").toString());
                double cnlscn = Double.parseDouble(zbkBaseDetail.get("f_cnlscn").toString());
                jzzbbZshSync.setCnslzb(cnslzb);
                jzzbbZshSync.setCnstzb(cnstzb);
                jzzbbZshSync.setCnlscn(cnlscn);

                //jzsdj指标
                double jzsdjslzb = Double.parseDouble(zbkBaseDetail.get("f_jzsdjslzb").toString());
                double jzsdjstzb = Double.parseDouble(zbkBaseDetail.get("f_jzsdjstzb").toString());
                double jzsdjlscn = Double.parseDouble(zbkBaseDetail.get("f_jzsdjlscn").toString());
                jzzbbZshSync.setJzsdjslzb(jzsdjslzb);
                jzzbbZshSync.setJzsdjstzb(jzsdjstzb);
                jzzbbZshSync.setJzsdjlscn(jzsdjlscn);

                //qz指标
                double qzslzb = Double.parseDouble(zbkBaseDetail.get("f_qzslzb").toString());
                double qzstzb = Double.parseDouble(zbkBaseDetail.get("f_qzstzb").toString());
                double qzlscn = Double.parseDouble(zbkBaseDetail.get("f_qzlscn").toString());
                jzzbbZshSync.setQzslzb(jzzbbZshSync.getQzslzb() + qzslzb);
                jzzbbZshSync.setQzstzb(jzzbbZshSync.getQzstzb() + qzstzb);
                jzzbbZshSync.setQzlscn(jzzbbZshSync.getQzlscn() + qzlscn);
                zshList.add(jzzbbZshSync);
            }

            //按行政区代码汇总
            List<JzzbbZshSync> children = new ArrayList<JzzbbZshSync>();
            // Grouping uses the remapped code, so the sums below merge source codes that
            // getJzzbxzqdm maps together.
            Map<String,List<JzzbbZshSync>> zshMap = zshList.stream().collect(Collectors.groupingBy(JzzbbZshSync::getXzqdm));
            for(Map.Entry<String,List<JzzbbZshSync>> entry : zshMap.entrySet()){
                JzzbbZshSync zsh = new JzzbbZshSync();
                zsh.setXzqdm(entry.getKey());
                zsh.setXzqmc(entry.getValue().get(0).getXzqmc());
                zsh.setJzsd(o);
                zsh.setSfyzs("是");
                List<JzzbbZshSync> sameXzqdmList = entry.getValue();
                if(sameXzqdmList.size() > 0){
                    for(JzzbbZshSync oneJzzb : sameXzqdmList){
                        zsh.setYcbkslzb(zsh.getYcbkslzb() + oneJzzb.getYcbkslzb());
                        zsh.setYcbkstzb(zsh.getYcbkstzb() + oneJzzb.getYcbkstzb());
                        zsh.setYcbklscn(zsh.getYcbklscn() + oneJzzb.getYcbklscn());
                        zsh.setQzslzb(zsh.getQzslzb() + oneJzzb.getQzslzb());
                        zsh.setQzstzb(zsh.getQzstzb() + oneJzzb.getQzstzb());
                        zsh.setQzlscn(zsh.getQzlscn() + oneJzzb.getQzlscn());
                        zsh.setYgjtcslzb(zsh.getYgjtcslzb() + oneJzzb.getYgjtcslzb());
                        zsh.setYgjtcstzb(zsh.getYgjtcstzb() + oneJzzb.getYgjtcstzb());
                        zsh.setYgjtclscn(zsh.getYgjtclscn() + oneJzzb.getYgjtclscn());
                        zsh.setCnslzb(zsh.getCnslzb() + oneJzzb.getCnslzb());
                        zsh.setCnstzb(zsh.getCnstzb() + oneJzzb.getCnstzb());
                        zsh.setCnlscn(zsh.getCnlscn() + oneJzzb.getCnlscn());
                        zsh.setJzsdjslzb(zsh.getJzsdjslzb() + oneJzzb.getJzsdjslzb());
                        zsh.setJzsdjstzb(zsh.getJzsdjstzb() + oneJzzb.getJzsdjstzb());
                        zsh.setJzsdjlscn(zsh.getJzsdjlscn() + oneJzzb.getJzsdjlscn());
                    }
                }
                children.add(zsh);
            }

            log.info(":5.2.13. 折算后指标计算参数：" + JSONObject.toJSON(children));
            String paramStr = JSON.toJSONString(children);
            JSONArray paramJson = JSONArray.parseArray(paramStr);
            // Sent through the array overload, so no virtual-code remapping is applied to this
            // payload.
            result = createHttpForArray(paramJson, "/index/syncJzzbbZsh");
            log.info("5.2.13. 折算后指标计算结果：{}", result);
            if(result.getInteger("code") == 10000){
                log.info("5.2.13. 折算后指标计算结果成功：{}", result);
            }
        } catch (Exception e) {
            log.error("5.2.13. 折算后指标计算异常：{}", e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uploads project records for successful ZBBBRK details whose remote zblx is XFSRKBCGDZB.
     * Details of local type XFSRKBCGDZB go to the project uploader, and FFGDZB details go to the
     * batch uploader. When the rkdk conversion property is set, each group goes to the uploader of
     * its converted type instead. Errors are logged.
     */
    @Override
    public JSONObject saveOrUpdateXm(List<ZBKOperateDetail> sucessSyncCzmxs) {
        JSONObject result = new JSONObject();
        log.info("5.2.16. 上传项目/批次入库信息接口，参数：:{},czmxs:{}", sucessSyncCzmxs);
        try{
            if (sucessSyncCzmxs.size() > 0) {
                List<ZBKOperateDetail> czmxs_1101_01 = sucessSyncCzmxs.stream().filter(czmx -> czmx.getCzlx()
                        .equalsIgnoreCase(EnumZBKInputType.ZBBBRK.toValue()) && (EnumZBKType.XFSRKBCGDZB.toValue().equals(getBjZblx(czmx.getZblx())))).collect(Collectors.toList());
                log.info("5.2.16. 上传项目/批次入库信息接口，参数：:{},czmxs_1101_01:{}", czmxs_1101_01);
                if (czmxs_1101_01.size() > 0) {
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
                            String hfgdZblxMapping = getRkdkZblxConvertMap(EnumZBKType.FFGDZB.toValue());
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
        return result;
    }

    /**
     * 5.2.16. 上传项目接口-补充耕地
     */
    private JSONObject saveOrUpdateXmBcgd(List<ZBKOperateDetail> bcgdCzmxs) {
        // Builds one UploadXmParam per matching project row and posts them all as one array. xmbh
        // is the lsh_2 of the detail whose lsh matched, xmlx is the dictionary text for f_type,
        // and a null f_jzgdmj becomes 0.0.
        JSONObject result = new JSONObject();
        log.info("5.2.16. 上传项目/批次入库信息接口-补充耕地，参数：:{},czmxs:{}", bcgdCzmxs);
        try {
            if (bcgdCzmxs.size() > 0) {
                List<String> lshList = bcgdCzmxs.stream().map(ZBKOperateDetail::getLsh).collect(Collectors.toList());
                String lshListStr = lshList.stream()
                        .map(lsh -> "?")
                        .collect(Collectors.joining(","));

                // The SQL formats f_zbrksj as YYYY-MM-DD HH24:MI:SS, the same pattern that is
                // parsed back into a Date below.
                String getYsxxmxSql = "select rk.f_sid, ysxmxx.*,rk.f_zbrksj  from " +
                        " (select distinct tzzr.f_sid,tzzr.f_xmbh,TO_CHAR(tzzr.f_operdate, 'YYYY-MM-DD HH24:MI:SS') AS f_zbrksj " +
                        " from tb_zbph_zbk_rkmx tzzr where tzzr.f_sid in (" + lshListStr + ")) rk " +
                        " join tb_zbph_bcgdys_xmxx ysxmxx on rk.f_xmbh = ysxmxx.f_xmbh ";

                List<Map<String, Object>> ysxxmxList = jdbcTemplate.queryForList(getYsxxmxSql, lshList.toArray());
                if (ysxxmxList.size() > 0) {
                    List<UploadXmParam> uploadXmParamList = new ArrayList<>();
                    for (Map<String, Object> ysxxmx : ysxxmxList) {
                        UploadXmParam uploadXmParam = new UploadXmParam();
                        String lsh = ysxxmx.get("f_sid").toString();
                        // Every row's f_sid came from bcgdCzmxs, so a matching detail is always
                        // present.
                        ZBKOperateDetail czmx_1101_01 = bcgdCzmxs.stream().filter(czmx -> (lsh.equals(czmx.getLsh()))).findFirst().get();
                        if (czmx_1101_01 != null) {
                            uploadXmParam.setXmbh(czmx_1101_01.getLsh_2());
                        }
                        uploadXmParam.setXmmcpcmc(ysxxmx.get("f_xmmc").toString());
                        uploadXmParam.setXzqdm(ysxxmx.get("f_xzqdm").toString());
                        String xmlxKey = ysxxmx.get("f_type").toString();
                        String xmlx = getXmlx(xmlxKey);
                        uploadXmParam.setXmlx(xmlx);           // 项目类型
                        uploadXmParam.setXmjszgm(Double.parseDouble(ysxxmx.get("f_ys_gm_zgm").toString()));
                        uploadXmParam.setBcgdmj(Double.parseDouble(ysxxmx.get("f_rk_bcgdmj").toString()));
                        if (ysxxmx.get("f_jzgdmj") != null) {
                            uploadXmParam.setJzgdmj(Double.parseDouble(ysxxmx.get("f_jzgdmj").toString()));
                        } else {
                            uploadXmParam.setJzgdmj(0.0);
                        }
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

    /**
     * 5.2.16. 上传项目接口-耗费耕地（图斑批量入库）
     */
    private JSONObject saveOrUpdateXmHfgd(List<ZBKOperateDetail> hfgdCzmxs) {
        // Batch-record variant. Rows come from tb_zbph_tbrk_zbmx by rksid, tbbh is used as the
        // name and xzqdm is taken from that table. xmlx is the fixed "批次入库项目", and all three area
        // fields carry the row's f_gdmj.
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
                        String xmlx = "批次入库项目";
                        uploadXmParam.setXmlx(xmlx);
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


    /**
     * Returns the dictionary text whose value equals xmlxKey, or "" when nothing matches. The
     * cached list is searched first; when it is empty, the first group returned for
     * "projectType-bcgd" is searched.
     */
    private String getXmlx(String xmlxKey) {
        String xmlx = "";
        if (!CollectionUtils.isEmpty(this.xmlxDictValues)) {
            for (DictValue dictValue : this.xmlxDictValues) {
                if (xmlxKey.equals(dictValue.getItemValue())) {
                    xmlx = dictValue.getItemText();
                    break;
                }
            }
        }else{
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
        return xmlx;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public JSONObject checkAndInsertXzq(String regionCode, String regionName) {
        // Sends regionCode and regionName through the paramWithData=false overload. This path
        // compares the code with 200 rather than 10000, and the reply is returned unchanged.
        log.info("5.2.16校验行政区划新增、修改接口，参数：regionCode:{},regionName:{}", regionCode, regionName);
        JSONObject paramJson = new JSONObject();
        paramJson.put("regionCode", regionCode);
        paramJson.put("regionName", regionName);
        JSONObject result = createHttp(paramJson, "/index/checkAndInsert", false);
        log.info("5.2.16新增或修改行政区划接口返回结果：{}", result);
        if (result.getInteger("code").intValue() == 200) {
        }
        return result;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public JSONObject deleteByCodes(String codes) {
        // codes is sent as a single string, unchanged, using the same overload and success code as
        // checkAndInsertXzq.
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
        // Acknowledges pulled remote details by their comma-joined ids. getAllzbczmx calls it even
        // when the id string is empty.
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
