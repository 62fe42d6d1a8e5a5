package com.garralin.zbph.biz.service.zbsync.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.biz.constant.base.ConfigConstant;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKInputType;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKOutputType;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKType;
import com.garralin.zbph.biz.dao.zbkmanager.ZBKRkmxQdlRepository;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOperateDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKRkmxQdl;
import com.garralin.zbph.biz.dto.base.TaskBlockDTO;
import com.garralin.zbph.biz.service.base.BaseTaskExecuteService;
import com.garralin.zbph.biz.service.xfsbcgdys.XfsbcgdYsManageService;
import com.garralin.zbph.biz.service.xfstbrk.ZbkTbrkManagerService;
import com.garralin.zbph.biz.service.zbsync.ZbsyncService;
import com.garralin.zbph.biz.service.zbtj.hj.ZbhjManageService;
import com.garralin.zbph.biz.supoort.FileManageUtil;
import com.garralin.zbph.biz.supoort.GeoserverUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Collects operation details, exports their parcels as zipped SHP, and posts them as Base64 to
 * readZip or reduceLandZip. It also fills tb_zbph_zbk_rkmx_qdl with results from the yzfx service.
 */
@Service
public class ZbsyncServiceImpl implements ZbsyncService, BaseTaskExecuteService {
    private static final Logger log = LoggerFactory.getLogger(ZbsyncServiceImpl.class);
    /**
     * This default is the literal string '' and not an empty value.
     */
    @Value("${project.zbsync.mapping.zblx:''}")
    private String zblxMapping;

    @Value("${project.zbsync.rkdk.zblxConvert:''}")
    private String rkdkZblxConvert;

    @Value("${project.zbsync.qdlyear.default:true}")
    private Boolean qdlDefaultYear;

    @Value("${project.fxfw.service.qdl:'GDZBPH_TDLYXZ_SD_LAST'}")
    private String qdlService;

    @Value("${project.zbsync.qdldksize:100}")
    private String qdlDksize;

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

    /**
     * Sends only ZBBBRK records, and only for the types listed in the zblx mapping under
     * XFSRKBCGDZB. An empty input list sends nothing.
     */
    @Override
    public JSONObject readZipForBxt(List<ZBKOperateDetail> czmxs) {
        JSONObject readZipResult = new JSONObject();
        try {
            List<String> xfsrkZblxList = getBjZblxMap(EnumZBKType.XFSRKBCGDZB.toValue());
            if (czmxs.size() > 0) {
                // Spring takes the text after the colon literally, so an unset property arrives as
                // the two-character string '' and not as an empty string. This test therefore
                // means "no conversion configured", and each type is then exported by its own
                // handler.
                if (rkdkZblxConvert.equalsIgnoreCase("''")) {
                    if(xfsrkZblxList.contains(EnumZBKType.XFSRKBCGDZB.toValue())){
                        // The XFSRKBCGDZB branch runs before FFGDZB. A runtime exception from the
                        // first export reaches the outer catch and skips the second.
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
                        // This local shadows the zblxMapping field. It picks the export used for
                        // these records, so XFSRKBCGDZB records can go through the FFGDZB export.
                        // If the mapped value matches neither type, the records are skipped
                        // without a log entry.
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
     * Looks up the rk sid for each distinct non-empty lsh_2 and exports their SHP. Nothing is
     * posted when no czmx row matches.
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
                // When no ids remain, '' keeps the IN clause valid SQL, and no bind arguments are
                // passed with it.
                String placeholders = sid2List.isEmpty() ? "''" : String.join(",", Collections.nCopies(sid2List.size(), "?"));
                String sql = "select czmx.f_sid_2 as bxt_lsh, czmx.f_sid as rksid from tb_zbph_zbk_czmx" +
                        "  czmx where czmx.f_sid_2 in (" + placeholders +") ";
                List<Map<String, Object>> ysxmlist = jdbcTemplate.queryForList(sql, sid2List.toArray());
                if (ysxmlist.size() > 0) {
                    File zipFile = zbkTbrkManagerService.exportHfgdShpForBxt(ysxmlist);
                    String zipPath = zipFile.getPath();
                    byte[] fileBytes = FileManageUtil.readLargeFileToByteArray(zipPath);
                    // 将字节数组编码为 Base64 字符串
                    String base64File = Base64.getEncoder().encodeToString(fileBytes);
                    // Base64 output can contain '+', '/' and '='. URL-encoding keeps them from
                    // being changed in transit, and it grows the already 4/3-sized string further.
                    // The whole file is held in memory several times over.
                    String encode = URLEncoder.encode(base64File, "UTF-8");
                    String fileName = zipFile.getName();
                    // 46 is the character code of '.', so "abc.zip" is sent as "abc". A name
                    // without a dot is sent unchanged.
                    int lastDotIndex = fileName.lastIndexOf(46);
                    if (lastDotIndex != -1) {
                        fileName = fileName.substring(0, lastDotIndex);
                    }
                    JSONObject readZipParams = new JSONObject();
                    readZipParams.put("fileName", fileName);
                    readZipParams.put("file", encode);

                    log.debug(":5.2.13. 上传地块坐标：" + JSON.toJSON(readZipParams));
                    // The response is not kept, so readZipForBxt always returns an empty object.
                    this.createHttp((JSONObject) JSON.toJSON(readZipParams), "/index/readZip");
                }
            }
        } catch (IOException ex) {
            log.error(":5.2.13. 上传补充耕地地块坐标接口异常：" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Rows are grouped so that each lsh_2 and project pair is exported once.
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
     * Sends only BCGDHJCK records.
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
                    // Whatever czlx was filtered above, only czmx rows with f_czlx '2301' are
                    // exported.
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
                        // Only this path returns the remote response. Nothing to send, or any
                        // exception, yields an empty object.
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
     * Finds 1101 sids of types 01 or 05 that have no qdl rows yet, then fetches and saves their
     * qdl results one sid at a time.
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
            // Each sid is saved on its own. A sid counts as done once any of its rows exist in the
            // qdl table, and a sid that yields no rows is queried again on the next run.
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
     * Splits one sid's blocks into pages of qdlDksize. A list exactly that size, or smaller, goes
     * out in a single call.
     */
    private List<ZBKRkmxQdl> getZbkQdlFromYzfx(String sid, List<Map<String, Object>> oneSidDkList) {
        List<ZBKRkmxQdl> qdlList = new ArrayList<>();
        //地块数超过每次上报的数量时，拆分多次上报
        String pageSizeStr = qdlDksize;
        // qdlDksize must be a positive integer string. Text that is not a number throws
        // NumberFormatException, and "0" divides by zero further down.
        int pageSize = Integer.valueOf(pageSizeStr);
        int totalSize = oneSidDkList.size();
        if (totalSize < pageSize || totalSize == pageSize) {
            qdlList = getZbkQdlFromYzfxSub(sid, oneSidDkList);
        } else {
            // This is a ceiling division. For example, 250 blocks with a page size of 100 give 2
            // pages plus 1 for the remainder, so the pages hold 100, 100 and 50.
            int page = totalSize / pageSize;
            if (totalSize % pageSize > 0) {
                page += 1;
            }
            for (int i = 0; i < page; i++) {
                // Pages are numbered from 1 here, not from 0.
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
        List<ZBKRkmxQdl> onePageQdlList = new ArrayList<>();
        String serviceName = this.qdlService;
        // The first row's year stands for the whole page and must not be null. It is parsed
        // through double because the database may return "2021.0" rather than "2021". That gives
        // 2021 and a preYear of "2020".
        String year = dkList.get(0).get("year").toString();
        String preYear = "2019";
        if (year.length() > 0) {
            double yearDouble = Double.parseDouble(year);
            int yearInt = (int) yearDouble;
            int preYearInt = yearInt - 1;
            preYear = String.valueOf(preYearInt);
        }
        HashMap<String, Object> map = new HashMap<String, Object>() {
            {
                // dk_id carries rkmx.f_id rather than f_dkid, and wkid is fixed at 4490, so the
                // WKT must be in that reference.
                put("Blocks", dkList.stream().map(m -> TaskBlockDTO.builder()
                        .wkt(m.get("wkt").toString()).wkid("4490").dk_id(m.get("f_id").toString())
                        .build()).collect(Collectors.toList()));
                put("ApplicationGUID", ConfigConstant.GeoServerConfig.Service_Key);
                // With the default of true, no yearmonth is sent and the service picks its own
                // year. With false, the project year minus one is sent, so 2021 is sent as "2020".
                if (!qdlDefaultYear) {
                    //对应年份-1
                    put("yearmonth", String.valueOf((int) Double.parseDouble(year) - 1));
                }
            }
        };
        log.info("定时任务获取前地类参数:" + map.toString());
        JSONObject object = geoserverUtil.httpCreateByType(serviceName, "yzfx", map);
        log.info("定时任务获取前地类结果:" + object.toString());
        // StatusCode is unboxed here, so a response without that field throws
        // NullPointerException.
        if (object.getInteger("StatusCode") == 200) {
            List<JSONObject> resultList = object.getJSONArray("Results").toJavaList(JSONObject.class);
            if (resultList.size() > 0) {
                // onePageQdlList is handed over empty, and whatever it holds afterwards is what
                // this method returns. Any status other than 200 yields an empty list.
                setQdlmjEqualRkmxMjRatio(onePageQdlList, sid, dkList, resultList, preYear);
            }
        } else {
            log.error("定时任务获取前地类失败:" + object.getString("Message"));
        }
        return onePageQdlList;
    }

}
