/*
 * Holds application settings in static fields grouped into nested holder classes, so any code can
 * read them without injection. Spring creates the single @Component and calls each @Value setter,
 * which copies one property, or its default, into a static field. Until that happens most fields
 * read null or zero. Two setters parse JSON text into maps. LshConfig instead pulls its rules from
 * a Spring bean the first time it is touched. Unboxing a Boolean or Integer field before injection
 * throws NullPointerException.
 */
package com.garralin.zbph.biz.constant.base;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.garralin.zbph.biz.domain.base.BaseLshConfig;
import com.garralin.zbph.biz.domain.base.BaseLshConfigBean;
import com.garralin.zbph.sys.support.SpringContextUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Only the setters matter: the instance keeps no state of its own, and each call overwrites a
 * shared static field.
 */
@Component
public  class ConfigConstant {

    /**
     *  系统相关的配置
     */
    public static class SysConfig {
        /**
         * CORS header values, all kept as text; by default origin, methods and headers are *.
         */
        public static String Access_Control_Allow_Origin;
        public static String Access_Control_Allow_Methods;
        public static String Access_Control_Allow_Headers;
        public static String Access_Control_Allow_Credentials;
        public static String Access_Control_Max_Age;

        /**
         * Filled from system.url; an empty string when that property is unset.
         */
        public static String System_Path;

        /**
         * Pool sizing read from threadPool.*: by default 4 core threads, 8 max threads, a queue of
         * 1000 and a keep-alive of 600.
         */
        public static int ThreadPool_CorePoolSize;
        public static int ThreadPool_MaxPoolSize;
        public static int ThreadPool_QueueCapacity;
        public static int ThreadPool_KeepAliveSeconds;
    }

    /**
     * Only checkValid and calculateTerrainArea have initial values, so the other fields stay null
     * until injection.
     */
    public static class TbrkConfig {
        /**
         * Name mappings parsed from project.tbrk.fieldmap; an empty map when that property is
         * blank.
         */
        public static Map<String, String> FieldMap;
        /**
         * Per-field factors; by default tbdlmj, tbmj and kcmj each map to 10000.0.
         */
        public static Map<String, BigDecimal> UnitConvertMap;
        public static Boolean checkValid = false; // 是否进行图斑的有效性检查
        public static Boolean calculateTerrainArea = true; // 是否自动生成图斑的图形面积

        public static Boolean isQr;

        /**
         * Text read from project.shp.cpg, UTF-8 by default.
         */
        public static String cpgText;

        public static Boolean blockRepeatVerify; // 是否进行本县范围内的重复性检查

        public static Boolean verifyProjcs; // 是否进行投影信息校验

        public static Boolean userDocument; // 是否用户自定义证书，影响地类面积等计算
    }

    /**
     * Storage settings; type comes from project.upload.type and is share by default.
     */
    public static class FileConfig {
        public static String type;
        public static String uploadDir; // 上传，处理后文件的存储位置
        public static String templateDir; // 模板文件的存储位置

        public static String Share_Endpoint; // 文件服务下载共享地址

        public static String Minio_Api;
        public static String Minio_Key;
        public static String Minio_Secret;
        public static String Minio_Endpoint;
        public static String Minio_Bucket;
        public static String Minio_Prefix;
        public static Boolean Minio_isPrivate;
        /**
         * Filled by the Integer overload of setMinioBucket, 30 by default.
         */
        public static Integer Minio_Expires;
    }

    /**
     * Task management settings; all fields are null until their setters run.
     */
    public static class TaskConfig {
        public static Boolean enable; // 是否启用Task的相关配置
        public static Boolean refresh; // 是否需要进行Task表的清理工作
        public static Integer refreshTime; // 清理工作的时间阀值

        public static Integer quantity  ; // 启动的线程数量
        public static Integer timeout  ; // 任务的超时时间
    }


    /**
     * 交换模块的配置参数
     */
    public static class SwapConfig {
        /**
         * By default swap is disabled and type is inner.
         */
        public static Boolean enable; // 是否启用swap
        public static String swapUrl;
        public static String type; // 适配接口的类型
    }

    /**
     *  分析服务模块的配置参数
     */
    public static class GeoServerConfig {
        /**
         * Whole-number timeout from project.fxfw.http.timeout, 60 by default; it is primitive, so
         * it reads 0 before injection.
         */
        public static int timeOut; //  图斑检查的业务超时时间

        public static String Url;    // geoserver的服务地址
        public static String Url_Calculate;   // 地类图斑面积计算的部署服务地址
        public static String Service_Key;     // 服务的密钥
        public static String Url_Document;

        public static String Service_Dlmj_Group;   // 地类面积计算的服务分组名
        public static String Service_CK; // 出库检查的服务名

        /**
         * Area_calculation and Block_verify_zgck default to TerranArea, while
         * Area_calculation_Service defaults to lowercase terranArea.
         */
        public static String Area_calculation;
        public static String Area_calculation_Service;
        public static String Block_verify_zgck;
    }

    /**
     * Numbering rules come from a Spring bean rather than from a property.
     */
    public static class LshConfig {

        public static List<BaseLshConfig> Rules;
        static {
            BaseLshConfigBean configBean= SpringContextUtil.getBean(BaseLshConfigBean.class);
            Rules= configBean.getGzpz();
        }
    }

    /**
     * Primitive with an initializer, so it reads false before injection.
     */
    public static class PfwhConfig {
        public static boolean verify = false; // 是否进行批复文号有效性检测
    }

    /**
     * Spring passes false when project.pfwh.verify is absent.
     */
    @Value("${project.pfwh.verify:false}")
    public void setVerifyPfwhConfigFieldMap(Boolean verify) {
        PfwhConfig.verify=verify;
    }

    @Value("${project.tbrk.fieldmap:}")
    public void setTbrkConfigFieldMap(String TbrkConfigFieldMap) {
        // Reset first, so a blank property leaves an empty map instead of null or an earlier
        // value.
        TbrkConfig.FieldMap=new HashMap<>();
        if (StrUtil.isBlank(TbrkConfigFieldMap)) return;
        // fastjson parses the JSON object into a raw Map, e.g. {"a":"b"} gives one entry mapping a
        // to b.
        TbrkConfig.FieldMap=JSON.parseObject(TbrkConfigFieldMap, Map.class);
    }

    @Value("${project.tbrk.unitconvert:{\"tbdlmj\":10000.0,\"tbmj\":10000.0,\"kcmj\":10000.0}}")
    public void setTbrkConfigUnitConvertMap(String TbrkUnitConvertMap) {
        // Same reset-then-parse pattern. A property that is set but blank yields an empty map, not
        // the 10000.0 defaults, because the default applies only when the property is absent.
        TbrkConfig.UnitConvertMap=new HashMap<>();
        if (StrUtil.isBlank(TbrkUnitConvertMap)) return;
        TbrkConfig.UnitConvertMap=JSON.parseObject(TbrkUnitConvertMap, Map.class);
    }

    /**
     * Overwrites the initial false with the property, which is false by default.
     */
    @Value("${project.tbrk.checkvalid:false}")
    public void setCheckValid(Boolean checkValid) {
        TbrkConfig.checkValid=checkValid;
    }

    /**
     * Overwrites the initial true; the value stays true unless the property says otherwise.
     */
    @Value("${project.tbrk.calculateTerrainArea:true}")
    public void setCalculateTerrainArea(Boolean calculateTerrainArea) {
        TbrkConfig.calculateTerrainArea=calculateTerrainArea;
    }

    /**
     * isQr is true by default.
     */
    @Value("${project.tbrk.isQr:true}")
    public void setTbrkIsQrp(Boolean isQr) {
        TbrkConfig.isQr=isQr;
    }

    /**
     * Same name as the Boolean setter above, told apart by parameter type; this one stores the
     * code page text.
     */
    @Value("${project.shp.cpg:UTF-8}")
    public void setTbrkIsQrp(String cpgText) {
        TbrkConfig.cpgText =cpgText;
    }

    /**
     * Off by default, as are verifyProjcs and userDocument below.
     */
    @Value("${project.blockRepeatVerify:false}")
    public void setBlockRepeatVerify(Boolean blockRepeatVerify) {
        TbrkConfig.blockRepeatVerify=blockRepeatVerify;
    }

    @Value("${project.verifyProjcs:false}")
    public void setVerifyProjcs(Boolean verifyProjcs) {
        TbrkConfig.verifyProjcs=verifyProjcs;
    }

    @Value("${project.userDocument:false}")
    public void setUserDocument(Boolean userDocument) {
        TbrkConfig.userDocument=userDocument;
    }

    /**
     * Each of the five CORS setters stores its text unchanged; credentials defaults to the string
     * true and max age to the string 3600.
     */
    @Value("${access.control.allow.origin:*}")
    public void setAccessControlAllowOrigin(String Access_Control_Allow_Origin) {
        SysConfig.Access_Control_Allow_Origin=Access_Control_Allow_Origin;
    }

    @Value("${access.control.allow.methods:*}")
    public void setAccessControlAllowMethods(String Access_Control_Allow_Methods) {
        SysConfig.Access_Control_Allow_Methods=Access_Control_Allow_Methods;
    }

    @Value("${access.control.allow.headers:*}")
    public void setAccessControlAllowHeaders(String Access_Control_Allow_Headers) {
        SysConfig.Access_Control_Allow_Headers=Access_Control_Allow_Headers;
    }

    @Value("${access.control.allow.credentials:true}")
    public void setAccessControlAllowCredentials(String Access_Control_Allow_Credentials) {
        SysConfig.Access_Control_Allow_Credentials=Access_Control_Allow_Credentials;
    }

    @Value("${access.control.max.age:3600}")
    public void setAccessControlMaxAge(String Access_Control_Max_Age) {
        SysConfig.Access_Control_Max_Age=Access_Control_Max_Age;
    }

    /**
     * The four pool setters take int, so each field reads 0 until it is injected.
     */
    @Value("${threadPool.corePoolSize:4}")
    public void setThreadPoolCorePoolSize(int ThreadPool_CorePoolSize) {
        SysConfig.ThreadPool_CorePoolSize=ThreadPool_CorePoolSize;
    }

    @Value("${threadPool.maxPoolSize:8}")
    public void setThreadPoolMaxPoolSize(int ThreadPool_MaxPoolSize) {
        SysConfig.ThreadPool_MaxPoolSize=ThreadPool_MaxPoolSize;
    }

    @Value("${threadPool.queueCapacity:1000}")
    public void setThreadPoolQueueCapacity(int ThreadPool_QueueCapacity) {
        SysConfig.ThreadPool_QueueCapacity=ThreadPool_QueueCapacity;
    }

    @Value("${threadPool.keepAliveSeconds:600}")
    public void setThreadPoolKeepAliveSeconds(int ThreadPool_KeepAliveSeconds) {
        SysConfig.ThreadPool_KeepAliveSeconds=ThreadPool_KeepAliveSeconds;
    }

    @Value("${system.url:}")
    public void setSystemUrl(String System_Path) {
        SysConfig.System_Path=System_Path;
    }


    /**
     * Swap is disabled by default.
     */
    @Value("${project.swap.enable:false}")
    public void setSwapEnable(Boolean enable) {
        SwapConfig.enable=enable;
    }

    @Value("${project.swap.swapUrl:''}")
    public void setSwapUrl(String swapUrl) {
        SwapConfig.swapUrl=swapUrl;
    }

    @Value("${project.swap.type:inner}")
    public void setSwapType(String type) {
        SwapConfig.type=type;
    }

    /**
     * An empty string when project.uploadDir is unset; templateDir below works the same way.
     */
    @Value("${project.uploadDir:}")
    public void setUploadDir(String uploadDir) {
        FileConfig.uploadDir=uploadDir;
    }


    @Value("${project.templateDir:}")
    public void setTemplateDir(String templateDir) {
        FileConfig.templateDir=templateDir;
    }

    /**
     * The upload type defaults to share.
     */
    @Value("${project.upload.type:share}")
    public void setUploadType(String type) {
        FileConfig.type=type;
    }

    @Value("${project.minio.api:''}")
    public void setMinioApi(String Minio_Api) {
        FileConfig.Minio_Api=Minio_Api;
    }

    @Value("${project.minio.key:''}")
    public void setMinioKey(String Minio_key) {
        FileConfig.Minio_Key=Minio_key;
    }

    @Value("${project.minio.secret:''}")
    public void setMinioSecret(String Minio_Secret) {
        FileConfig.Minio_Secret=Minio_Secret;
    }

    @Value("${project.minio.endpoint:''}")
    public void setMinioEndpoint(String Minio_Endpoint) {
        FileConfig.Minio_Endpoint=Minio_Endpoint;
    }

    @Value("${project.minio.bucket:''}")
    public void setMinioBucket(String Minio_Bucket) {
        FileConfig.Minio_Bucket=Minio_Bucket;
    }

    /**
     * The prefix defaults to zbph.
     */
    @Value("${project.minio.prefix:zbph}")
    public void setMinioPrefix(String Minio_Prefix) {
        FileConfig.Minio_Prefix=Minio_Prefix;
    }

    /**
     * The private flag is off by default.
     */
    @Value("${project.minio.private:false}")
    public void setMinioPrivate(Boolean Minio_isPrivate) {
        FileConfig.Minio_isPrivate=Minio_isPrivate;
    }

    /**
     * Integer overload of setMinioBucket; it fills Minio_Expires, 30 by default.
     */
    @Value("${project.minio.expires:30}")
    public void setMinioBucket(Integer Minio_Expires) {
        FileConfig.Minio_Expires=Minio_Expires;
    }

    @Value("${project.share.endpoint:''}")
    public void setShareEndpoint(String Share_Endpoint) {
        FileConfig.Share_Endpoint=Share_Endpoint;
    }

    /**
     * int parameter, 60 by default.
     */
    @Value("${project.fxfw.http.timeout:60}")
    public void setGeoServerTimeOut(int timeOut) {
        GeoServerConfig.timeOut=timeOut;
    }

    /**
     * The service URLs default to empty strings when their properties are absent.
     */
    @Value("${project.fxfw.url:}")
    public void setGeoServerUrl(String Url) {
        GeoServerConfig.Url=Url;
    }

    @Value("${project.fxfw.url.calculate:}")
    public void setGeoServerUrlCalculate(String calculate) {
        GeoServerConfig.Url_Calculate=calculate;
    }

    @Value("${project.fxfw.service.key:SERVICE_KEY_PLACEHOLDER}")
    public void setGeoServerServiceKey(String Service_Key) {
        GeoServerConfig.Service_Key=Service_Key;
    }

    @Value("${project.fxfw.service.dlGroup:}")
    public void setGeoServerServiceDlmjGroup(String Service_Dlmj_Group) {
        GeoServerConfig.Service_Dlmj_Group=Service_Dlmj_Group;
    }

    @Value("${project.fxfw.service.ck:}")
    public void setGeoServerServiceCk(String Service_CK) {
        GeoServerConfig.Service_CK=Service_CK;
    }

    /**
     * Defaults to TerranArea, the same as Area_calculation below.
     */
    @Value("${project.fxfw.service.blockVerifyZgck:TerranArea}")
    public void setBlockVerifyZgck(String Block_verify_zgck) {
        GeoServerConfig.Block_verify_zgck=Block_verify_zgck;
    }

    @Value("${project.fxfw.areaCalculation:TerranArea}")
    public void setAreaCalculation(String Area_calculation) {
        GeoServerConfig.Area_calculation=Area_calculation;;
    }

    /**
     * This default starts in lowercase, terranArea, unlike the two settings above.
     */
    @Value("${project.fxfw.service.areaCalculation:terranArea}")
    public void setAreaCalculationService(String areaCalculationService) {
        GeoServerConfig.Area_calculation_Service=areaCalculationService;
    }

    @Value("${project.fxfw.url.document:}")
    public void setUrlDocument(String Url_Document) {
        GeoServerConfig.Url_Document=Url_Document;
    }

    /**
     * Task management is on by default, while the cleanup refresh is off.
     */
    @Value("${task.manage.enable:true}")
    public void setTaskManageEnable(Boolean enable) {
        TaskConfig.enable=enable;
    }

    @Value("${task.manage.refresh:false}")
    public void setTaskManageRefresh(Boolean refresh) {
        TaskConfig.refresh=refresh;
    }

    /**
     * int parameter boxed into the Integer field; 30 by default.
     */
    @Value("${task.manage.refresh.time:30}")
    public void setTaskManageRefreshTime(int refreshTime) {
        TaskConfig.refreshTime=refreshTime;
    }

    /**
     * 4 threads and a timeout of 60 by default.
     */
    @Value("${task.manage.quantity:4}")
    public void setTaskManageQuantity(Integer quantity) {
        TaskConfig.quantity=quantity;
    }

    @Value("${task.manage.timeout:60}")
    public void setTaskManageTimeout(Integer timeout) {
        TaskConfig.timeout=timeout;
    }

}
