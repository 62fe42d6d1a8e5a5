/*
 * Tracks field-check results. noticeZbphSyncResult gives the out-check records that match a
 * project number and stage the success-notice state, and reports the outcome in a DcyBaseResponse.
 * manageInfo reads an import's progress through GtyGWApiUtil. Once the import has succeeded or
 * failed, it updates each record it was given. For success it calls parseOutResult, which queries
 * the record's media, downloads each file under uploadDir/fruit/<dkId> and saves one BaseFile row
 * per downloaded item. A record's state becomes 2 after a successful parse and 1 after a failed
 * parse or a failed import.
 */
package com.garralin.zbph.biz.service.dcy.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.base.metadata.service.ModelGroupService;
import com.garralin.zbph.biz.constant.base.EnumOutCheckState;
import com.garralin.zbph.biz.constant.base.XmxxType;
import com.garralin.zbph.biz.dao.base.IBaseFileDao;
import com.garralin.zbph.biz.dao.base.OutCheckGtyDao;
import com.garralin.zbph.biz.domain.base.BaseFile;
import com.garralin.zbph.biz.domain.base.OutCheckGty;
import com.garralin.zbph.biz.dto.dcy.DcyBaseResponse;
import com.garralin.zbph.biz.service.dcy.DcyService;
import com.garralin.zbph.biz.supoort.GtyGWApiUtil;
import com.garralin.zbph.sys.support.HttpConnectionUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DcyServiceImpl implements DcyService {

    private static final Logger log = LoggerFactory.getLogger(DcyServiceImpl.class);

    public static Logger  logger = LoggerFactory.getLogger(ModelGroupService.class);

    @Autowired
    private OutCheckGtyDao outCheckGtyDao;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private IBaseFileDao baseFileDao;

    @Autowired
    private GtyGWApiUtil gtyGWApiUtil;

    /**
     * Root folder for downloads; the stored createPath begins at /fruit under this root, so
     * createPath is relative to it.
     */
    @Value("${project.uploadDir}")
    private String uploadDir;


    /**
     * Any exception is caught and returned as a code 500 response carrying its message, so the
     * caller always receives a response object.
     */
    @Override
    @Transactional
    public DcyBaseResponse noticeZbphSyncResult(HttpServletRequest request, String xmbh, String xmjd) {
        DcyBaseResponse response = new DcyBaseResponse();
        try {
            // result is the number of rows updated that match both xmbh and xmjd.
            int result=outCheckGtyDao.updateStateByYxxmbhAndXmjd(Integer.valueOf(EnumOutCheckState.SUCCESS_NOTICE.toValue()),xmbh,xmjd);
            // Zero rows means no field task was found for that number and stage, which is reported
            // as code 500.
            if(result > 0) {
                response.setStatus(true);
                response.setCode(200);
                response.setMsg("");
            }else{
                response.setStatus(false);
                response.setCode(500);
                response.setMsg("根据项目编号未获取到外业任务");
            }
        }catch (Exception e){
            response.setStatus(false);
            response.setCode(500);
            response.setMsg(e.getMessage());
            logger.error("noticeZbphSyncResult调查云通知占补拉取成果失败：{}",e.getMessage());
            e.printStackTrace();
        }
        return response;
    }


    /**
     * 管理导入信息
     */
    public void manageInfo(String importId, List<OutCheckGty> gtyList) {
        //本次导入的进度结果
        JSONObject importResult = gtyGWApiUtil.getImportResult(importId);
        log.info("根据importId查询导入进度结果：{}",importResult);
        // A null progress result ends the call without changing any record.
        if (importResult == null) {
            return;
        }

        Integer state = importResult.getInteger("state");
        // A missing state, or any state other than 3 (success) or 4 (failure), leaves every record
        // untouched.
        log.info("导入状态：{}",state);
        //只处理状态 3:成功 4:失败
        if (state == null || (state!=3 && state!=4)) {
            return;
        }

        // Every record in gtyList takes the outcome of the single import named by importId.
        for (OutCheckGty outCheckGty : gtyList) {
            if(state==3) {
                //解析并保存外业成果
                try{
                    // A false result (no media yet) leaves this record as it is; the others go on.
                    boolean result = parseOutResult(outCheckGty);
                    log.info("导入状态：{},解析结果：{}",state,result);
                    if (result) {
                        // State 2 marks a record whose media were stored, and the update time is
                        // refreshed before saving.
                        outCheckGty.setState(2);
                        outCheckGty.setUpdateTime(new Date());
                        outCheckGtyDao.save(outCheckGty);
                    } else {
                        //存储失败不修改状态
                        continue;
                    }
                }catch (Exception e){
                    log.error("manageInfo导入状态错误：{},解析结果：{}",state,e.getLocalizedMessage());
                    e.printStackTrace();
                    // A failed parse sets state 1 and stores the exception message in remark, so
                    // the reason stays on the record.
                    outCheckGty.setState(1);
                    outCheckGty.setRemark(e.getLocalizedMessage());
                    outCheckGty.setUpdateTime(new Date());
                    outCheckGtyDao.save(outCheckGty);
                }
            } else if(state==4){
                // A failed import copies its remark onto each record and sets state 1.
                outCheckGty.setRemark(importResult.getString("remark"));
                outCheckGty.setState(1);
                outCheckGtyDao.save(outCheckGty);
            }
        }

    }

    /**
     * 解析外业结果 以及将数据存入数据库
     */
    public Boolean parseOutResult(OutCheckGty outCheckGty) throws Exception {
        // Returns false only when medias is empty; an exception is logged and passed on to the
        // caller, which marks the record failed.
        try {
            // The stage code is sent with bsm to query the results, and later decides the relation
            // type of each file.
            String code = outCheckGty.getXmjd();
            JSONObject jsonObject = gtyGWApiUtil.queryResult(outCheckGty.getBsm(), code);
            log.info("解析核查结果{},标识码：{}", jsonObject, outCheckGty.getBsm());

            JSONArray medias = jsonObject.getJSONArray("medias");
            if (medias.size() == 0) {
                return false;
            }
            //下载
            String dkId = outCheckGty.getDkId();
            log.info("解析结果，准备存储！dkid:{}", dkId);
            // All BaseFile rows from one call share this single upload time.
            Date now = new Date();

            List<BaseFile> baseFiles = new ArrayList<>();
            for (Object media : medias) {
                JSONObject mediaRs = (JSONObject) media;

                //下载地址
                String serverPath = mediaRs.getString("serverpath");
                log.info("获取下载成果地址{}",serverPath);
                // Media without a server path are skipped and get no BaseFile row.
                if(StringUtils.isBlank(serverPath)){
                    log.info("成果地址为空："+mediaRs.toJSONString());
                    continue;
                }
                // The file name is the last path segment before any query string: for
                // .../a/b/photo.jpg?t=1 it is photo.jpg.
                String[] serverPathSplit = serverPath.split("\\?")[0].split("/");
                String fileName = serverPathSplit[serverPathSplit.length - 1];

                String localFolder = uploadDir + "/fruit/" + dkId;

                // mkdirs creates any missing folders in the chain and does nothing if the folder
                // already exists.
                new File(localFolder).mkdirs();

                // Each file is downloaded before any row is saved, so files already written stay
                // on disk if a later media item throws.
                HttpConnectionUtil.downLoadFromUrl(serverPath, fileName, localFolder);

                BaseFile baseFile = new BaseFile();
                // The BaseFile is added to the list first and then filled in through the same
                // reference.
                baseFiles.add(baseFile);

                baseFile.setRelationId(dkId);
                baseFile.setUploadTime(now);

                // Unboxing to int throws when type or typetype is missing; the outer catch then
                // ends the whole parse and passes the exception on.
                int type = mediaRs.getInteger("type");//媒体类型 1:照片 2:视频
                int typetype = mediaRs.getInteger("typetype");//附件类型 5:审核附件
                // typetype 5 wins over type: such media become FJ whatever their type. Photos
                // (type 1) and videos (type 2) carry shooting metadata, and every other case
                // becomes QT.
                if (typetype!=5 && type == 1) {
                    baseFile.setMediaType("ZP");
                    baseFile.setFileType(1);

                    JSONObject metaData =new JSONObject();
                    metaData.put("psjd",mediaRs.getDouble("azimuth"));
                    metaData.put("latitude",mediaRs.getDouble("lat"));
                    metaData.put("longitude",mediaRs.getDouble("lon"));
                    metaData.put("psry",mediaRs.getString("username"));
                    // time is read as epoch milliseconds and formatted in the server's default
                    // time zone; a missing time passes null to format, which throws.
                    String pssj =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(mediaRs.getLong("time"));
                    metaData.put("pssj",pssj);
                    baseFile.setMetaData(metaData.toJSONString());

                } else if (typetype!=5 && type == 2) {
                    //视频
                    baseFile.setMediaType("SP");
                    baseFile.setFileType(3);

                    JSONObject metaData =new JSONObject();
                    metaData.put("psjd",mediaRs.getDouble("azimuth"));
                    metaData.put("latitude",mediaRs.getDouble("lat"));
                    metaData.put("longitude",mediaRs.getDouble("lon"));
                    metaData.put("psry",mediaRs.getString("username"));
                    String pssj =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(mediaRs.getLong("time"));
                    metaData.put("pssj",pssj);
                    baseFile.setMetaData(metaData.toJSONString());
                }else if(typetype == 5){
                    //附件
                    baseFile.setMediaType("FJ");
                    baseFile.setFileType(4);
                }else{
                    //其他文件
                    baseFile.setMediaType("QT");
                    baseFile.setFileType(5);
                }

                baseFile.setFileName(fileName);

                baseFile.setCreatePath("/fruit/" + dkId + "/" + fileName);
                // The format is the text after the last dot; a name with no dot gives the whole
                // name, because lastIndexOf returns -1 and the substring starts at 0.
                baseFile.setFileFormat(fileName.substring(fileName.lastIndexOf(".") + 1));

                //关联类型 根据项目阶段判断
                baseFile.setRelationType(XmxxType.YS.type.equals(code) || XmxxType.YS.gtyType.equals(code) ? "CCJZ" : "JHJZ");
            }
            // Rows are saved together only after every media item has been handled; if every item
            // lacked a server path nothing is saved, yet the method still returns true.
            if(baseFiles.size()>0) {
                log.info("存储成果{}", baseFiles.toString());
                //保存 照片 视频 文件信息
                baseFileDao.saveAll(baseFiles);
            }
        }catch (Exception e){
            log.error("parseOutResult存储外业结果异常：{}",e.getMessage());
            e.printStackTrace();
            throw e;
        }
        return true;
    }



}
