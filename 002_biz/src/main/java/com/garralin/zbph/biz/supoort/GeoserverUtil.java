/*
 * Client for a remote analysis engine's REST API: rule tasks, analyses, statistics, geometry tools
 * such as splitting, clipping and ellipsoidal area, and Word-to-PDF conversion. Most calls build a
 * request through createHttp, which uses the base Url plus optional extra headers from
 * configuration. Area calculation uses createHttp2, which has its own URL and a minute-based
 * timeout. Each call sends either a JSON body or form fields, checks the reply through getResult
 * and then reads the "Results" field. The only exception is the PDF conversion, which returns the
 * raw body stream. Two static JTS helpers parse WKT into a Geometry and union several geometries.
 */
package com.garralin.zbph.biz.supoort;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.biz.constant.base.ConfigConstant;
import com.garralin.zbph.biz.dto.base.TaskBlockDTO;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class GeoserverUtil {
    private final static Logger log = LoggerFactory.getLogger(GeoserverUtil.class);

    /**
     * Expected to hold a JSON object mapping header names to values; createHttp and createHttp2
     * parse it and add those headers to every engine request.
     */
    @org.springframework.beans.factory.annotation.Value("${project.fxfw.service.headers:''}")
    private String headers;

    /**
     * When true, both status queries report success (true or 200) whatever the engine says. The
     * request still runs, so an HTTP or StatusCode failure still throws.
     */
    @org.springframework.beans.factory.annotation.Value("${project.verify.default:false}")
    private Boolean verifyDefault;

    public JSONObject httpCreateTask(String service, String body){
        // The service name is put straight into the path without encoding, so it must be a plain
        // path segment.
        HttpRequest post = createHttp("/rest/dtsp/"+service+"/rule", Method.POST);
        HttpResponse execute = post.body(body).execute();
        return getResult(execute);
    }

    public JSONObject httpCreateTask(String service, Map param){
        HttpRequest post = createHttp("/rest/dtsp/"+service+"/rule", Method.POST);
        log.info("图审引擎httpCreateTask-创建任务接口入参："+ JSON.toJSONString(param));
        HttpResponse execute = post.body(JSON.toJSONString(param)).execute();
        return getResult(execute);
    }

    public JSONObject httpCreateByType(String service, String type, String   body){
        HttpRequest post = createHttp("/rest/"+type+"/"+service, Method.POST);
        HttpResponse execute = post.body(body).execute();
        return getResult(execute);
    }

    /**
     * This writes into the caller's map, so the caller sees the added areaType afterwards. An
     * unmodifiable map would make put throw UnsupportedOperationException.
     */
    public JSONObject httpCreateByType(String service, String type, Map param){
        //增加参数，区分面积计算
        param.put("areaType", ConfigConstant.GeoServerConfig.Area_calculation);

        HttpRequest post = createHttp("/rest/"+type+"/"+service, Method.POST);
        log.info("图审引擎-创建分析接口入参："+ JSON.toJSONString(param));
        HttpResponse execute = post.body(JSON.toJSONString(param)).execute();
        return getResult(execute);
    }

    public Boolean httpFindStatus(String id){
        HttpRequest get = createHttp("/rest/dtsp/result/rule/task/findResult", Method.GET);
        HttpResponse execute = get.form("id",id).execute();
        JSONObject result = getResult(execute);
        // getBoolean returns null when "Results" is absent, so without verifyDefault the caller
        // can receive null rather than false.
        Boolean results = result.getBoolean("Results");
        if(verifyDefault){
            return true;
        }
        return results;
    }

    public int httpFindTaskStatus(String id){
        HttpRequest get = createHttp("/rest/task/findTaskById", Method.GET);
        HttpResponse execute = get.form("taskId",id).execute();
        JSONObject result = getResult(execute);
        JSONObject results = result.getJSONObject("Results");
        if(verifyDefault){
            return 200;
        }
        // getIntValue yields 0 when "status" is missing from the Results object.
        return results.getIntValue("status");
    }

    public JSONArray httpFindResult(String service, String type, Boolean status,  String id, Integer verify){
        HttpRequest get = createHttp("/rest/dtsp/result/rule/"+service+"/findDetail", Method.GET);
        HttpResponse execute = get.form("type",type).form("status",status)
                .form("id",id).form("verify",verify).execute();
        JSONObject result = getResult(execute);
        return result.getJSONArray("Results");
    }

    public JSONArray httpFindAnalysResult(String id){
        HttpRequest get = createHttp("/rest/dtsp/result/findResultByTaskId", Method.GET);
        HttpResponse execute = get.form("id",id).execute();
        JSONObject result = getResult(execute);
        return result.getJSONArray("Results");
    }
    /*根据分析接口返回指定的服务的结果
      id ： 任务id
    */
    public JSONArray httpFindAnalysResultByServiceid(String id,String serviceId){
        HttpRequest get = createHttp("/rest/dtsp/result/findResultByTaskId", Method.GET);
        HttpResponse execute = get.form("id",id).form("serviceId", serviceId).execute();
        JSONObject result = getResult(execute);
        return result.getJSONArray("Results");
    }

    public JSONArray httpFindInfo(String name){
        HttpRequest get = createHttp("/rest/dtsp/findByName", Method.GET);
        HttpResponse execute = get.form("name",name).execute();
        JSONObject result = getResult(execute);
        return result.getJSONArray("Results");
    }
    /**
     * 统计接口
     * @param serviceName  服务名称
     * @param params 统计参数
     * @return
     */
    public JSONObject httpStat(String serviceName,String params){
        log.info("图审引擎-统计接口入参："+params);
        HttpRequest post = createHttp("/rest/yzfx/"+serviceName+"/StatByResult", Method.POST);
        // Only the path, without base URL or leading slash, is logged here; the full address is
        // already logged by createHttp.
        log.info("图审引擎-统计接口url："+"rest/yzfx/"+serviceName+"/StatByResult");
        HttpResponse execute = post.body(params).execute();
        JSONObject result = getResult(execute);
        log.info("图审引擎-统计接口result："+ JSON.toJSONString(result));
        return result.getJSONObject("Results");
    }


    /**
     * 分宗
     * @param blocks
     * @return
     */
    public JSONArray httpSplitByRatios(List<TaskBlockDTO> blocks){
        // The anonymous HashMap subclass is just a prefilled map. fastjson serialises it as an
        // object with "Blocks" and "applicationGUID", and the second is the configured service key
        // sent with every tool call.
        Map map=new HashMap(){
            {
                put("Blocks",blocks);
                put("applicationGUID", ConfigConstant.GeoServerConfig.Service_Key);
            }
        };
        HttpRequest post = createHttp("/rest/tools/splitByRatio", Method.POST);
        HttpResponse execute = post.body(JSON.toJSONString(map)).execute();
        JSONObject result = getResult(execute);
        return result.getJSONArray("Results");
    }

    /**
     * 扣界
     * @param blocks
     * @param eraseBlocks
     * @return
     */
    public JSONArray httpKjcc(List<TaskBlockDTO> blocks,List<TaskBlockDTO> eraseBlocks){
        Map map=new HashMap(){
            {
                put("Blocks",blocks);
                put("EraseBlocks",eraseBlocks);
                put("applicationGUID", ConfigConstant.GeoServerConfig.Service_Key);
            }
        };
        HttpRequest post = createHttp("/rest/tools/kjcc", Method.POST);
        HttpResponse execute = post.body(JSON.toJSONString(map)).execute();
        JSONObject result = getResult(execute);
        return result.getJSONArray("Results");
    }

    /**
     * 扣界处理：返回block扣除eraseBlock后的图形，无结果时返回null
     */
    public Geometry KjccByFxfw(Geometry block,Geometry eraseBlock){
        List<TaskBlockDTO> blockList=new ArrayList<>();
        TaskBlockDTO taskBlockDTO=new TaskBlockDTO();
        taskBlockDTO.setDk_id("1");
        taskBlockDTO.setWkt(block.toText());
        taskBlockDTO.setWkid("4490");
        blockList.add(taskBlockDTO);
        List<TaskBlockDTO> eraseBlockList=new ArrayList<>();
        TaskBlockDTO eraseBlockDTO=new TaskBlockDTO();
        eraseBlockDTO.setDk_id("2");
        eraseBlockDTO.setWkt(eraseBlock.toText());
        eraseBlockDTO.setWkid("4490");
        eraseBlockList.add(eraseBlockDTO);
        JSONArray array = httpKjcc(blockList,eraseBlockList);
        if(array.size()>0) {
            JSONObject object=(JSONObject)array.get(0);
            if(object.getString("WKT")!=null) {
                return wktToGeo(object.getString("WKT"));
            }
            else {
                return null;
            }
        }else{
            return null;
        }
    }

    /**
     * 椭球面积计算
     * @param blocks
     * @return
     */
    public JSONArray httpTerranArea(List<TaskBlockDTO> blocks){
        Map map=new HashMap(){
            {
                put("Blocks",blocks);
                put("applicationGUID", ConfigConstant.GeoServerConfig.Service_Key);
            }
        };
        // Goes through createHttp2, so it may hit a separate calculation server and uses the
        // longer configurable timeout instead of the library default.
        HttpRequest post = createHttp2("/rest/tools/"+ConfigConstant.GeoServerConfig.Area_calculation_Service, Method.POST);
        log.info("图审引擎-椭球面积计算接口参数："+JSON.toJSONString(map));
        HttpResponse execute = post.body(JSON.toJSONString(map)).execute();
        JSONObject result = getResult(execute);
        log.info("图审引擎-椭球面积计算接口result："+JSON.toJSONString(result));
        return result.getJSONArray("Results");
    }

    public JSONArray httpGetDlGroup(List<TaskBlockDTO> blocks,String areaType){
        Map map=new HashMap(){
            {
                put("Blocks",blocks);
                put("applicationGUID", ConfigConstant.GeoServerConfig.Service_Key);
                put("areaType",areaType);
            }
        };
        HttpRequest post = createHttp("/rest/yzfx/"+ConfigConstant.GeoServerConfig.Service_Dlmj_Group, Method.POST);
        HttpResponse execute = post.body(JSON.toJSONString(map)).execute();
        JSONObject result = getResult(execute);
        return result.getJSONArray("Results");
    }
    public JSONArray httpFindSubTask(String taskId){
        HttpRequest http = createHttp("/rest/task/findSubTasks", Method.GET);
        http.form("taskId", taskId);
        JSONObject result = getResult(http.execute());
        return result.getJSONArray("Results");
    }


    /**
     * word转pdf
     * @param wordPath
     * @param pdfPath
     * @return
     */
    public InputStream httpWordToPdf(String wordPath,String pdfPath){
        // This is built directly rather than through createHttp, so it gets no configured headers
        // and no getResult check. The caller receives the response body stream as is and must read
        // and close it.
        HttpRequest request = HttpUtil.createRequest(Method.POST, ConfigConstant.GeoServerConfig.Url_Document +
                "/convert/docxToPdf");
        request.form("docxFile",new File(wordPath));
        HttpResponse execute = request.execute();
        execute.headers();
        InputStream response = execute.bodyStream();
        return response;
    }


    private JSONObject getResult(HttpResponse execute){
        // Failures are checked at two levels: first the HTTP status, then the "StatusCode" field
        // inside the JSON body, because the engine can answer HTTP 200 and still report an error.
        if(execute.getStatus()!=200){
            throw new RuntimeException("分析服务引擎调用失败："+execute.body());
        }
        JSONObject object = JSON.parseObject(execute.body());
        // getIntValue returns 0 when StatusCode is missing, so a body without it is treated as a
        // failure too.
        if(object.getIntValue("StatusCode")!=200){
            throw new RuntimeException("分析服务引擎接口调用失败："+object.getString("Message"));
        }
        return object;
    }

    private HttpRequest createHttp(String path, Method method){
        HttpRequest request = HttpUtil.createRequest(method,ConfigConstant.GeoServerConfig.Url + path);
        log.info("图审引擎本次请求地址："+ ConfigConstant.GeoServerConfig.Url + path);
        if(StringUtils.isNotEmpty(headers)){
            // The header JSON is parsed again on every request rather than once at startup.
            Map map = JSON.parseObject(headers, Map.class);
            request.addHeaders(map);
        }
        return request;
    }

    private HttpRequest createHttp2(String path, Method method){
        // If Url_Calculate is empty, area calculation falls back to the main engine Url.
        String url=StringUtils.isEmpty(ConfigConstant.GeoServerConfig.Url_Calculate)?ConfigConstant.GeoServerConfig.Url:ConfigConstant.GeoServerConfig.Url_Calculate;
        HttpRequest request = HttpUtil.createRequest(method,url + path);
        log.info("图审引擎createHttp2本次请求地址："+ url + path);
        // timeOut is treated as minutes: a value of 5 gives 5 × 60 × 1000 = 300000 ms. The
        // multiplication is done in int arithmetic.
        request.setConnectionTimeout(ConfigConstant.GeoServerConfig.timeOut * 60 * 1000);
        request.timeout(ConfigConstant.GeoServerConfig.timeOut * 60 * 1000);
        if(StringUtils.isNotEmpty(headers)){
            Map map = JSON.parseObject(headers, Map.class);
            request.addHeaders(map);
        }
        return request;
    }

    /**
     * wkt转Geometry
     *
     * @param wkt
     * @return
     */
    public static Geometry wktToGeo(String wkt) {
        // A new WKTReader is created on each call. A parse error is rethrown unchecked with the
        // ParseException kept as its cause.
        WKTReader reader = new WKTReader();
        Geometry geometry = null;
        try {
            geometry = reader.read(wkt);
        } catch (ParseException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        return geometry;
    }

    /**
     * 复杂要素求和
     * @param geos 是个Geometry数组
     * @return 返回一个求和后的geometry
     */
    public static Geometry unionGeometry(Geometry... geos) {
        // The geometries are gathered into one GeometryCollection with a default factory, and
        // union() then merges overlapping parts into a single geometry.
        GeometryFactory geometryFactory = new GeometryFactory();
        GeometryCollection geometryCollection =
                geometryFactory.createGeometryCollection(
                        geos);
        return geometryCollection.union();
    }
}
