package com.garralin.zbph.biz.service.zbsync.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garralin.zbph.biz.constant.base.ConfigConstant;
import com.garralin.zbph.biz.dao.zbkmanager.ZBKConfigDetailRepository;
import com.garralin.zbph.biz.dao.zbsync.ZbsxSyncRepository;
import com.garralin.zbph.biz.domain.base.BaseTaskManage;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKConfigDetail;
import com.garralin.zbph.biz.domain.zbsync.BjjkqqjlSyncDetail;
import com.garralin.zbph.biz.domain.zbsync.ZbsxSyncDetail;
import com.garralin.zbph.biz.dto.zbsync.SxzbsxChildParam;
import com.garralin.zbph.biz.dto.zbsync.SxzbsxSyncParam;
import com.garralin.zbph.biz.dto.zbsync.ZbSyncTaskParam;
import com.garralin.zbph.biz.service.base.BaseTaskExecuteService;
import com.garralin.zbph.biz.service.base.BaseTaskManageService;
import com.garralin.zbph.biz.service.zbsync.BjjkqqjlSyncService;
import com.garralin.zbph.biz.service.zbsync.UsermanageService;
import com.garralin.zbph.biz.service.zbsync.ZbsyncService;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.service.RegionService;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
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
     * The fallback is the literal two-character text '' rather than an empty string, which is why
     * createHttp compares against "''" to detect an unset mapping.
     */
    @Value("${project.zbsync.url:''}")
    protected String url;

    /**
     * 虚拟行政区代码映射
     *
     * 如果为空或者 ''，不执行虚拟映射逻辑。
     */
    @Value("${project.zbsync.mapping.virtual.xzq:''}")
    private String virtualXzqMapping;

    @Autowired
    private UsermanageService usermanageService;

    @Autowired
    private BaseTaskManageService baseTaskManageService;

    @Autowired
    private ZBKConfigDetailRepository zbkConfigDetailRepository;

    @Autowired
    private BjjkqqjlSyncService bjjkqqjlSyncService;

    @Autowired
    private ZbsxSyncRepository zbsxSyncRepository;

    @Autowired
    private RegionService regionService;

    @Override
    public JSONObject createHttp(JSONObject jsonObject, String path) {
        // 虚拟行政区代码
        if (virtualXzqMapping != null && !virtualXzqMapping.equalsIgnoreCase("''")) {
            jsonObject = this.handleVirtualXzqdm(jsonObject, path);
        }

        String paramsStr = JSON.toJSONString(jsonObject, SerializerFeature.WriteMapNullValue);

        // A request log record is built before sending and saved on every outcome: the swap
        // result, the response body, or the exception message with status "1".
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
            // The body sent is the encrypted Base64 string, not the JSON. The key, token and
            // authorization all come from the same getUserInfo result.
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
            bjjkqqjlSyncService.save(builder);

            // A non-JSON body throws here after the record was already saved. The catch then saves
            // the record again with status "1".
            return JSON.parseObject(body);
        } catch (Exception e) {
            log.info("调用部系统接口错误", e.getMessage());

            builder.setResponseResult(e.getMessage());
            builder.setStatus("1");
            bjjkqqjlSyncService.save(builder);

            // Failures never propagate. Callers always get a JSONObject, and on error it is code
            // 500 with msg "null" when the exception has no message.
            JSONObject error = new JSONObject();
            error.put("code", 500);
            error.put("msg", String.valueOf(e.getMessage()));
            return error;
        }
    }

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

    @Override
    public JSONObject createHttpForArray(JSONArray jsonArray, String path) {
        // Unlike the object variants, no virtual xzq mapping is applied to array requests.
        String paramsStr = JSON.toJSONString(jsonArray, SerializerFeature.WriteMapNullValue);

        BjjkqqjlSyncDetail builder = bjjkqqjlSyncService.builder(path, paramsStr);
        try {
            //是否开启内外网交换
            if (isSwap()) {
                // The swap task carries a JSONObject, so the array travels wrapped under the
                // "data" key.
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

    private Boolean isSwap() {
        // Swap needs both the enable flag and the "inner" type. Any other type posts directly.
        return ConfigConstant.SwapConfig.enable && "inner".equals(ConfigConstant.SwapConfig.type);
    }

    private JSONObject swap(JSONObject jsonObject, String path) {
        ZbSyncTaskParam param = new ZbSyncTaskParam();
        param.setPath(path);
        param.setJsonObject(jsonObject);
        param.setClassPath(this.getClass().getName());
        param.setType("zbsync");
        param.setIsSwap(true);
        // Swap tasks are always created under this fixed system user, not the caller.
        SysUser user = new SysUser();
        user.setId("1");
        user.setUsername("admin");
        user.setAlisname("系统用户");
        user.setFullXzqmc("1");
        try {
            String taskId = baseTaskManageService.createAsync(BeanUtil.beanToMap(param), user);
            // pollingResult blocks until the task finishes. Any failure is rethrown and ends up as
            // the code 500 reply in createHttp.
            String result = baseTaskManageService.pollingResult(taskId);
            return JSON.parseObject(result);
        } catch (Exception e) {
            throw new RuntimeException("内外网交换任务失败！" + e.getMessage());
        }
    }

    @Override
    public void execute(Map map, SysUser user, BaseTaskManage info) throws Exception {
        ZbSyncTaskParam param = ZbSyncTaskParam.convertFromMap(map, ZbSyncTaskParam.class);
        // This re-enters createHttp. On the side where isSwap() is false, it reaches the direct
        // HTTP call instead of queuing another task.
        JSONObject object = createHttp(param.getJsonObject(), param.getPath());
        // The remote response is stored as the task message.
        info.setMsg(JSON.toJSONString(object));
    }

    /**
     * 获取指标上限接口
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public JSONObject getZbsx(String xzqdm, String zbnd) {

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

        // 10000 is the success code. Any other code is returned unchanged without saving anything.
        if (result.getInteger("code") == 10000) {
            //若成功写入接口同步信息表
            JSONObject data = result.getJSONObject("data");
            if (Objects.nonNull(data)) {
                ZbsxSyncDetail zbsxSyncDetail = JSON.toJavaObject(data, ZbsxSyncDetail.class);
                // A fresh UUID per call means every successful sync adds a new row rather than
                // overwriting the last one.
                zbsxSyncDetail.setId(UUID.randomUUID().toString());
                zbsxSyncDetail.setSyncTime(new Date());
                zbsxSyncRepository.save(zbsxSyncDetail);
                //同步成功后更新指标下达情况
                JSONObject feedback = updateIndicatorIssuance(xzqdm, zbnd);
                // Returning the feedback does not throw, so the saved sync row is still committed
                // even when the issuance update fails.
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

        log.debug(xzqdm + ":" + "5.2.2.市县指标上限上传接收参数xzqdm:" + xzqdm + ";zbnd:" + zbnd);

        JSONObject result = null;
        try {

            // result is set before any work, so an exception below (null or short xzqdm, null
            // config value) returns an empty object rather than null.
            result = new JSONObject();
            SxzbsxSyncParam sxzbsxSyncParam = new SxzbsxSyncParam();
            sxzbsxSyncParam.setXzqdm(xzqdm);
            sxzbsxSyncParam.setZbnd(zbnd);

            String type = "xfszbrksx";
            // Config rows are looked up by the first two characters of xzqdm, for example "610100"
            // gives "61". xzqdm must have at least two characters.
            String xzqdmShen = xzqdm.substring(0, 2);
            List<ZBKConfigDetail> zbkConfigDetailList = zbkConfigDetailRepository.findListByXzqdmAndYearAndType(xzqdmShen, zbnd, type);
            // With no config rows for that prefix and year, no request is sent and the empty
            // object is returned.
            if (zbkConfigDetailList.size() > 0) {
                // The caller's own xzqdm is dropped, so children list only the other regions under
                // the same prefix.
                zbkConfigDetailList = zbkConfigDetailList.stream().filter((z) -> !z.getXzqdm().equals(xzqdm)).collect(Collectors.toList());

                List<SxzbsxChildParam> children = new ArrayList<>();

                // All children share one update time formatted once, so they carry identical gxsj
                // values.
                Date updateTime = new Date();
                String updateTimeStr = DateUtil.format(updateTime, "yyyy-MM-dd HH:mm:ss");

                // If only the caller's own row existed, the request is still sent, but children
                // stays unset.
                if (zbkConfigDetailList.size() > 0) {
                    for (ZBKConfigDetail zbkConfigDetail : zbkConfigDetailList) {

                        SxzbsxChildParam sxzbsxChildParam = new SxzbsxChildParam();
                        sxzbsxChildParam.setXzqdm(zbkConfigDetail.getXzqdm());
                        sxzbsxChildParam.setXzqmc(regionService.getFullXzqmc(zbkConfigDetail.getXzqdm()));
                        sxzbsxChildParam.setZbbbrksx(zbkConfigDetail.getValue().toString());
                        sxzbsxChildParam.setGxsj(updateTimeStr);
                        children.add(sxzbsxChildParam);
                    }
                    sxzbsxSyncParam.setChildren(children);
                }

                log.debug(xzqdm + ":5.2.2.市县指标上限上传发送请求：" + JSON.toJSON(sxzbsxSyncParam));
                result = this.createHttp((JSONObject) JSON.toJSON(sxzbsxSyncParam), "/index/uploadSxzbsx");

                if (10000 == result.getInteger("code")) {
                }
            }
        } catch (Exception e) {
            log.error(xzqdm + ":" + "5.2.2.市县指标上限上传接口异常：" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

}
