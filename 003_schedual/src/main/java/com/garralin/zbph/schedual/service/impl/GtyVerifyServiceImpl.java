/*
 * Polls an external field-check service and moves projects on in their approval flow once all
 * their check records are done. start() loads the records in state 1 and asks the service for the
 * status of each distinct import id. For finished imports it downloads the reported media under
 * uploadDir, saves them as BaseFile rows and marks the record state 2; for failed imports it
 * copies the error text into the record's remark. Projects left with no state-1 record are then
 * passed by a system user. Every call goes through getRequest, which attaches a token cached in
 * Redis, and getRes, which throws unless the reply's status is "true".
 */
package com.garralin.zbph.schedual.service.impl;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.biz.constant.base.XmxxType;
import com.garralin.zbph.biz.dao.base.IBaseFileDao;
import com.garralin.zbph.biz.dao.base.OutCheckGtyDao;
import com.garralin.zbph.biz.domain.base.BaseFile;
import com.garralin.zbph.biz.domain.base.OutCheckGty;
import com.garralin.zbph.biz.domain.base.ProcessStep;
import com.garralin.zbph.biz.domain.xfsbcgdlx.XfsbcgdLxXmxx;
import com.garralin.zbph.biz.domain.xfsbcgdys.XfsbcgdYsXmxx;
import com.garralin.zbph.biz.service.base.ProcessInstanceService;
import com.garralin.zbph.biz.service.xfsbcgdlx.XfsbcgdLxXmxxService;
import com.garralin.zbph.biz.service.xfsbcgdys.XfsbcgdYsXmxxService;
import com.garralin.zbph.schedual.service.BusinessVerifyService;
import com.garralin.zbph.sys.domain.SimpleRole;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.support.HttpConnectionUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The bean only exists when business.verify.type is "gty", so it is one of the possible
 * BusinessVerifyService implementations.
 */
@Service
@ConditionalOnProperty(name = "business.verify.type", havingValue = "gty")
public class GtyVerifyServiceImpl implements BusinessVerifyService {

    /**
     * Redis key holding the whole token reply as JSON, including accessToken and expireTime, which
     * getToken reads back.
     */
    private final String GTY_TOKEN = "gty_token";

    @Value("${project.uploadDir}")
    private String uploadDir;

    /**
     * The scheduler switch: start() does nothing unless this is exactly the string "true".
     */
    @Value("${scheduler.outcheckgty.state}")
    private String outcheckgtyState;

    @Value("${project.gty.dir:''}")
    protected String gtyDir;

    /**
     * Base address; getRequest and httpGetToken prepend it to each of the path properties below.
     */
    @Value("${gty.base.url:https://www.landcloud.org.cn:9553}")
    protected String gtyUrl;

    @Value("${gty.store.url:/mdc/v2/storage/tempurl}")
    protected String gtyStore;

    @Value("${gty.token.url:/mdc/v2/auth/tokenByKey}")
    protected String gtyTokenUrl;

    @Value("${gty.import.log.url:/mdc/v2/taskData/import/log}")
    protected String importLog;

    @Value("${gty.queryresult.url:/mdc/v2/taskData/queryDataDetail2}")
    protected String queryResult;

    @Value("${gty.sign.url:/mdc/v2/storage/signUrl}")
    protected String signUrl;

    @Value("${gty.ak:'your-app-key'}")
    protected String appKey;
    @Value("${gty.sk:'your-app-secret'}")
    protected String appSecret;
    @Value("${gty.bizId:'your-biz-id'}")
    protected String bizId;

    @Autowired
    private OutCheckGtyDao outCheckGtyDao;
    @Autowired
    private RedisTemplate redisTemplate;
    @Autowired
    private XfsbcgdLxXmxxService lxXmxxService;
    @Autowired
    private XfsbcgdYsXmxxService ysXmxxService;
    @Autowired
    private IBaseFileDao baseFileDao;
    @Autowired
    private ProcessInstanceService processInstanceService;

    @Override
    @Transactional(rollbackFor=Exception.class)
    public void start() {
        // Returning early here avoids any token or status request when polling is switched off.
        if(!"true".equals(outcheckgtyState)){
            return ;
        }
        // With no pending records there is nothing to poll, so no remote call is made.
        List<OutCheckGty> outCheckGties=outCheckGtyDao.findByState(1);
        if(outCheckGties.size()==0){
            return;
        }

        //导入异常更新状态
        Map<String,List<OutCheckGty>> gtyGroup=outCheckGties.stream().collect(Collectors.groupingBy(OutCheckGty::getImportId));
        for(String importId : gtyGroup.keySet()){
            JSONObject importResult =getImportResult(importId);
            Integer state=importResult.getInteger("state");
            // Only states 3 and 4 are acted on; for any other state the group stays in state 1 and
            // is polled again on a later run.
            if(state!=3 && state!=4){
                continue;
            }
            List<OutCheckGty> gtyList=gtyGroup.get(importId);
            for(OutCheckGty outCheckGty:gtyList) {
                if (state == 3) {
                    try {
                        // A false result means the service reported no media yet, so the record is
                        // neither changed nor saved and stays pending.
                        boolean result=parseOutResult(outCheckGty);
                        if(result){
                            outCheckGty.setState(2);
                            outCheckGty.setUpdateTime(new Date());
                            outCheckGtyDao.save(outCheckGty);
                        }
                    }catch (Exception ex){
                        outCheckGty.setState(1);
                        outCheckGty.setRemark(ex.getLocalizedMessage());
                        outCheckGty.setUpdateTime(new Date());
                        outCheckGtyDao.save(outCheckGty);
                    }
                }else if(state==4){
                    JSONObject result=importResult.getJSONObject("result");
                    outCheckGty.setRemark(result.getString("detailError"));
                    outCheckGty.setState(1);
                    outCheckGtyDao.save(outCheckGty);
                }
            }
        }

        //查询通过
        Map<String,List<OutCheckGty>> projectGroup=outCheckGties.stream().collect(Collectors.groupingBy(OutCheckGty::getProjectId));
        for(String projectId :projectGroup.keySet()){
            List<OutCheckGty> checkGties=projectGroup.get(projectId);
            // A single record still in state 1 holds back its whole project; a project moves on
            // only when none is pending.
            OutCheckGty noChecked=checkGties.stream().filter(f->f.getState()==1).findAny().orElse(null);
            if(noChecked==null){
                // The stage code and project id are taken from the first record, on the rule that
                // all records of one project share them.
                doFlow(checkGties.get(0).getXmjd(),checkGties.get(0).getProjectId());
            }
        }
    }


    @Override
    public boolean syncTb(String bsm, String dkid, String xmjd) throws Exception {
        OutCheckGty outCheckGty=new OutCheckGty();
        outCheckGty.setBsm(bsm);
        outCheckGty.setDkId(dkid);
        outCheckGty.setXmjd(xmjd);
        return parseOutResult(outCheckGty);
    }

    /**
     * Both branches do the same three steps on their own service: pass the project, reload it,
     * then set iswy to 1. Reloading after pass means the flag is written onto the entity as it
     * stands after the pass, not onto the copy loaded before it.
     */
    private void doFlow(String code,String pid){
        // The LX gty type and the LX type (what the push side stores) take the LX branch.
        if(code.equals(XmxxType.LX.gtyType) || code.equals(XmxxType.LX.type)) {
            XfsbcgdLxXmxx xmxx=lxXmxxService.findById(pid);
            SysUser user=getUser(xmxx.getXzqdm(),"外业核查-系统",xmxx.getProcessId());
            // Splitting on commas gives pass a list of ids; a plain id becomes a one-element list.
            lxXmxxService.pass(Arrays.asList(pid.split(",")),user,"完成外业核查","","",null);

            xmxx=lxXmxxService.findById(pid);
            xmxx.setIswy(1d);
            lxXmxxService.saveOrUpdate(xmxx,null);
        }else {
            XfsbcgdYsXmxx xmxx=ysXmxxService.findById(pid);
            SysUser user=getUser(xmxx.getXzqdm(),"外业核查-系统",xmxx.getProcessId());
            ysXmxxService.pass(Arrays.asList(pid.split(",")),user,"完成外业核查","","",null);

            xmxx=ysXmxxService.findById(pid);
            xmxx.setIswy(1d);
            ysXmxxService.saveOrUpdate(xmxx,null);
        }
    }

    private SysUser getUser(String xzqdm,String name,String processId){
        ProcessStep processStep=processInstanceService.getCurrentStep(processId);
        SysUser sysUser=new SysUser();
        sysUser.setAlisname(name);
        sysUser.setUsername(name);
        sysUser.setXzqdm(xzqdm);
        sysUser.setId(name);
        Set<SimpleRole> roles=new HashSet<>();
        SimpleRole simpleRole=new SimpleRole();
        simpleRole.setRolename(processStep.getRelatedRoles().get(0));//这里只找第一个角色
        roles.add(simpleRole);
        sysUser.setRoles(roles);
        return sysUser;
    }

    /**
     * Returns false only when the media list is empty. Otherwise it returns true, even if every
     * entry was skipped for a blank path, in which case nothing is saved.
     */
    public Boolean parseOutResult(OutCheckGty outCheckGty) throws Exception {
        JSONObject jsonObject=queryResult(outCheckGty.getBsm());
        JSONArray medias=jsonObject.getJSONArray("medias");
        if(medias.size()==0){
            return false;
        }
        String dkId=outCheckGty.getDkId();
        Date now=new Date();
        List<BaseFile> baseFiles=new ArrayList<>();
        for ( Object media : medias) {
            JSONObject mediaRs=(JSONObject) media;
            String serverPath=mediaRs.getString("serverpath");
            if(StringUtils.isBlank(serverPath)){
                System.out.println("成果地址为空："+mediaRs.toJSONString());
                continue;
            }
            // The raw path is swapped for a signed URL before downloading, and the file name is
            // cut from that signed URL.
            serverPath=getSignUrl(serverPath);
            // The query string is dropped and the last path segment is kept, e.g.
            // ".../a/b/img.jpg?sig=x" gives "img.jpg".
            String[] serverPathSplit=serverPath.split("\\?")[0].split("/");
            String fileName=serverPathSplit[serverPathSplit.length-1];
            String localFolder=uploadDir+"/fruit/"+dkId;
            // Files go to uploadDir/fruit/<dkId>, and the saved createPath is the same location
            // relative to uploadDir.
            new File(localFolder).mkdirs();
            HttpConnectionUtil.downLoadFromUrl(serverPath,fileName,localFolder);
            BaseFile baseFile=new BaseFile();
            baseFiles.add(baseFile);
            baseFile.setRelationId(dkId);
            baseFile.setUploadTime(now);
            // Type 1 is stored as a photo (ZP, file type 1) with metadata rebuilt from the
            // bearing, position, user and time fields. Type 2 is stored as a video (SP, file type
            // 3) with the service's metarecord kept as is. Other types get neither media type nor
            // metadata.
            int fjlx=mediaRs.getInteger("type");
            if(fjlx==1){
                baseFile.setMediaType("ZP");
                baseFile.setFileType(1);
                JSONObject metaData=new JSONObject();
                metaData.put("psjd",mediaRs.getDouble("azimuth"));
                metaData.put("latitude",mediaRs.getDouble("lat"));
                metaData.put("longitude",mediaRs.getDouble("lon"));
                metaData.put("psry",mediaRs.getString("username"));
                // The time field is read as epoch milliseconds and formatted in the JVM's default
                // time zone.
                String pssj=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(mediaRs.getLong("time"));
                metaData.put("pssj",pssj);
                baseFile.setMetaData(metaData.toJSONString());
            }else if(fjlx==2){
                baseFile.setMediaType("SP");
                baseFile.setFileType(3);
                baseFile.setMetaData(mediaRs.getString("metarecord"));
            }
            baseFile.setFileName(fileName);
            baseFile.setCreatePath("/fruit/"+dkId+"/"+fileName);
            // Takes the text after the last dot, e.g. "img.jpg" gives "jpg"; a name with no dot
            // yields the whole name, because lastIndexOf returns -1.
            baseFile.setFileFormat(fileName.substring(fileName.lastIndexOf(".")+1));
        }
        if(baseFiles.size()>0) {
            setFilesRelationType(outCheckGty.getXmjd(), baseFiles);
        }
        return true;
    }

    /**
     * Both YS codes map to CCJZ and every other code maps to JHJZ. All files of one result are
     * then saved in a single saveAll call.
     */
    private void setFilesRelationType(String code,List<BaseFile> baseFiles){
        String relationType=null;
        if(XmxxType.YS.type.equals(code) || XmxxType.YS.gtyType.equals(code)){
            relationType="CCJZ";
        }else {
            relationType="JHJZ";
        }
        for(BaseFile baseFile : baseFiles){
            baseFile.setRelationType(relationType);
        }
        baseFileDao.saveAll(baseFiles);
    }

    /**
     * The service returns the signed URL as the data value itself, hence String.class instead of a
     * JSON object.
     */
    public String getSignUrl(String url){
        HttpRequest request=getRequest(signUrl,Method.POST);
        request.form("url",url);
        return (String)getRes(request.execute(),signUrl,String.class);
    }

    public JSONObject queryResult(String bsm){
        HttpRequest request=getRequest(queryResult,Method.POST);
        request.form("bizId",bizId);
        request.form("bsm",bsm);
        return (JSONObject)getRes(request.execute(),queryResult,null);
    }

    public JSONObject getImportResult(String id){
        HttpRequest request=getRequest(importLog,Method.GET);
        request.form("id",id);
        return (JSONObject)getRes(request.execute(),importLog,null);
    }

    private JSONObject getTempUrl(){
        HttpRequest request=getRequest(gtyStore,Method.POST);
        request.form("type","gty");
        return (JSONObject)getRes(request.execute(),gtyStore,null);
    }

    /**
     * A cached token is reused until the current time passes its expireTime. After that a new one
     * is fetched and overwrites the cache. If the refresh returns null, the result is null and the
     * stale entry stays in Redis.
     */
    public String getToken(){
        String token=null;
        Object obj=redisTemplate.opsForValue().get(GTY_TOKEN);
        if(obj!=null){
            JSONObject jsonObject=JSON.parseObject(obj.toString());
            Long currTime=System.currentTimeMillis();
            Long expireTime=jsonObject.getLong("expireTime");
            if(currTime>expireTime){
                JSONObject tokenInfo=httpGetToken();
                if(tokenInfo!=null){
                    token=tokenInfo.getString("accessToken");
                    redisTemplate.opsForValue().set(GTY_TOKEN,JSON.toJSONString(tokenInfo));
                }
            }else{
                token=jsonObject.getString("accessToken");
            }
        }else{
            // Nothing is cached yet, so the first call always fetches and stores a token.
            JSONObject tokenInfo=httpGetToken();
            token=tokenInfo.getString("accessToken");
            redisTemplate.opsForValue().set(GTY_TOKEN,JSON.toJSONString(tokenInfo));
        }
        return token;
    }

    /**
     * Authenticates with the appKey and appSecret headers, not with sysToken, so fetching a token
     * never calls back into getToken.
     */
    private JSONObject httpGetToken(){
        HttpRequest post = HttpUtil.createPost(gtyUrl+gtyTokenUrl);
        post.header("appKey",appKey);
        post.header("appSecret",appSecret);
        HttpResponse execute = post.execute();
        return (JSONObject)getRes(execute,gtyTokenUrl,null);
    }

    /**
     * Fails fast with the service's msg whenever status is not "true". Otherwise it unwraps the
     * data field, as a JSONObject when clazz is null or converted to clazz when given.
     */
    private Object getRes(HttpResponse execute,String path,Class clazz){
        JSONObject jsonObject=JSONObject.parseObject(execute.body());
        String status=jsonObject.getString("status");
        if(!"true".equalsIgnoreCase(status)){
            throw new RuntimeException("gty接口【"+path+"】请求异常，"+jsonObject.getString("msg"));
        }
        return clazz==null?jsonObject.getJSONObject("data"):jsonObject.getObject("data",clazz);
    }

    /**
     * Each request calls getToken, so every remote call first reads the Redis cache and may
     * refresh the token.
     */
    private HttpRequest getRequest(String path,Method method){
        HttpRequest request=HttpUtil.createRequest(method,gtyUrl+path);
        request.header("sysToken",getToken());
        return request;
    }
}
