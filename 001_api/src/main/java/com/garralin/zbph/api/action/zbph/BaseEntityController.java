/*
 * Generic REST controller that serves listing, counting, field lookup, CRUD, export and import for
 * any entity registered in the model metadata, chosen by the {serviceName} path segment. Each
 * handler first turns serviceName into a table name through getTableName, builds a fresh
 * EntityServiceUtil bound to that table, delegates to it, and wraps the result in a
 * BaseObjectResponse or EasyUIResponse. Apart from the injected metadata service, no state is
 * shared between requests. Most handlers catch exceptions, log them and return a failure response.
 * findFields, both export endpoints and total.json have no try block, so their exceptions
 * propagate to the framework.
 */
package com.garralin.zbph.api.action.zbph;

import cn.hutool.core.net.URLDecoder;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.garralin.base.dto.BaseObjectResponse;
import com.garralin.base.dto.BaseResponse;
import com.garralin.base.dto.EasyUIResponse;
import com.garralin.base.metadata.domain.ModelFields;
import com.garralin.base.metadata.domain.ModelObjectinfo;
import com.garralin.base.metadata.service.ModelObjectinfoService;
import com.garralin.zbph.biz.annotation.RequireAuth;
import com.garralin.zbph.biz.domain.base.ExcelMergeRule;
import com.garralin.zbph.biz.domain.base.ImportResult;
import com.garralin.zbph.biz.service.base.impl.EntityServiceUtil;
import com.garralin.zbph.biz.supoort.SysUserUtil;
import com.garralin.zbph.sys.domain.SysUser;

import io.swagger.annotations.ApiOperation;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.PropertySource;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Loads application-project.properties into the Spring environment. The serviceName path variable
 * declared in this mapping reaches every handler below.
 */
@PropertySource(value = "classpath:application-project.properties")
@RestController
@RequestMapping("/zbph/{serviceName}")
public class BaseEntityController {
    private static final Logger log = LoggerFactory.getLogger(BaseEntityController.class);

    /**
     * The only source of the serviceName to table name mapping, used by getTableName.
     */
    @Autowired
    private ModelObjectinfoService objectinfoService;

    /**
     * Returns one page in EasyUI grid form: total is the count of all matching rows, and rows is
     * the content of the requested page. page defaults to 1 and rows to 10. Both go to
     * findPageByFilter along with the filter, sort and groupCode strings, which default to empty.
     */
    @ApiOperation("1-分页查询")
    @RequestMapping(value = {"/listPage.json"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse queryPage(
            HttpServletRequest request,
            @RequestParam(value = "filterParam", required = false, defaultValue = "")
                    String filterParam,
            @RequestParam(value = "sortParam", required = false, defaultValue = "")
                    String sortParam,
            @RequestParam(value = "groupCode", required = false, defaultValue = "")
                    String groupCode,
            @RequestParam(value = "page", required = false, defaultValue = "1")
                    Integer page,
            @RequestParam(value = "rows", required = false, defaultValue = "10")
                    Integer rows,
            @PathVariable String serviceName) {

        EasyUIResponse response = new EasyUIResponse();
        try {
            // A new service is built for each call and bound to the resolved table. An unknown
            // serviceName throws inside getTableName and ends in the catch below.
            EntityServiceUtil service = new EntityServiceUtil(getTableName(serviceName));
            Page<HashMap> pages = service.findPageByFilter(
                    filterParam, sortParam, groupCode, page, rows);
            response.setTotal(pages.getTotalElements());
            response.setRows(pages.getContent());
            return response;
        } catch (Exception e) {
            log.error("listPage.json", e);
            // The failure is also built as an EasyUIResponse, so the grid client receives the same
            // response type on error.
            return EasyUIResponse.buildFailuaResponse(e);
        }
    }

    /**
     * Takes the same filter, sort and groupCode inputs as listPage.json but does no paging.
     * Whatever findByFilter returns is placed under data unchanged.
     */
    @ApiOperation("2-查询total")
    @RequestMapping(value = {"/listTotal.json"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse queryTotal(
            HttpServletRequest request,
            @RequestParam(value = "filterParam", required = false, defaultValue = "")
                    String filterParam,
            @RequestParam(value = "sortParam", required = false, defaultValue = "")
                    String sortParam,
            @RequestParam(value = "groupCode", required = false, defaultValue = "")
                    String groupCode,
            @PathVariable String serviceName) {

        BaseObjectResponse response = new BaseObjectResponse();
        try {
            EntityServiceUtil service = new EntityServiceUtil(getTableName(serviceName));
            response.setData(service.findByFilter(filterParam, sortParam, groupCode));
            return response;
        } catch (Exception e) {
            log.error("listPage.json", e);
            return EasyUIResponse.buildFailuaResponse(e);
        }
    }

    /**
     * Looks up the field definitions of one field group of the entity. groupCode defaults to
     * project-list, the same default that exportExcel uses.
     */
    @ApiOperation("3-查询显示的字段，指定groupCode")
    @RequestMapping(value = "/findFields.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse findFields(
            @RequestParam(name = "groupCode", required = false, defaultValue = "project-list") String groupCode,
            @PathVariable String serviceName
    ) {
        BaseObjectResponse response = new BaseObjectResponse();
        // There is no try block here, so a failure in getTableName or findGroupFields propagates
        // instead of becoming a failure response.
        EntityServiceUtil service = new EntityServiceUtil(getTableName(serviceName));
        List<ModelFields> list = service.findGroupFields(groupCode);
        response.setData(list);
        return response;
    }

    /**
     * Takes the entity as a JSON body parsed into a map and hands it, with the user read from the
     * request, to the service. The service decides between insert and update.
     */
    @ApiOperation("4-保存实体")
    @RequireAuth
    @RequestMapping(value = "/saveOrUpdate.do", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse saveOrUpdate(HttpServletRequest request,
            @RequestBody HashMap entity,
            @PathVariable String serviceName
    ) {

        try {
            EntityServiceUtil service = new EntityServiceUtil(getTableName(serviceName));
            SysUser user = SysUserUtil.getSysUser(request);

            service.saveOrUpdate(entity, user);
            return BaseObjectResponse.buildSuccessResponse();
        } catch (Exception e) {
            log.error("saveOrUpdate.do", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    @ApiOperation("5-删除实体")
    @RequireAuth
    @RequestMapping(value = "/delete.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse delete(HttpServletRequest request,
            @RequestParam(value = "id", required = false) String id,
            @RequestParam(value = "xmid", required = false) String xmid,
            @PathVariable String serviceName
    ) {
        try {
            // A non-blank xmid takes precedence over id. For example, id=a with xmid=b deletes b,
            // while id=a with an xmid of only spaces deletes a. If both are absent, id stays null
            // and is passed to deleteByid as null.
            id = StrUtil.isNotBlank(xmid) ? xmid : id;

            EntityServiceUtil service = new EntityServiceUtil(getTableName(serviceName));
            service.deleteByid(id);
            return BaseObjectResponse.buildSuccessResponse("删除成功");
        } catch (Exception e) {
            log.error("delete.do", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    @ApiOperation("6-实体详情")
    @RequireAuth
    @RequestMapping(value = "/detail.json", method = RequestMethod.GET, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse detail(HttpServletRequest request,
            @RequestParam(value = "id", required = false) String id,
            @RequestParam(value = "xmid", required = false) String xmid,
            @PathVariable String serviceName
    ) {
        try {
            // Uses the same id selection rule as delete.do, so either parameter name can identify
            // the record.
            id = StrUtil.isNotBlank(xmid) ? xmid : id;

            EntityServiceUtil service = new EntityServiceUtil(getTableName(serviceName));
            // Whatever map findById returns is placed under data without further checks.
            Map result = service.findById(id);

            BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
            baseObjectResponse.setData(result);
            return baseObjectResponse;

        } catch (Exception e) {
            log.error("detail.json", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    /**
     * Writes the Excel file straight to the servlet response, so the method returns nothing.
     * fileName defaults to 台账 and groupCode to project-list.
     */
    @ApiOperation("7-导出excel")
    @RequestMapping(value = "/exportExcel.do",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public void exportExcel(HttpServletRequest request,
            HttpServletResponse response,
            @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
            @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
            @RequestParam(name = "fileName", required = false, defaultValue = "台账") String fileName,
            @RequestParam(name = "groupCode", required = false, defaultValue = "project-list") String groupCode,
            @RequestParam(name = "map", required = false, defaultValue = "") String map,
            @RequestParam(name = "template", required = false, defaultValue = "") String tempalte,
            @RequestParam(name = "mergeRule", required = false, defaultValue = "") String mergeRule,
            @PathVariable String serviceName
    ) {

        // fieldMap stays null when map is blank. Otherwise map must be a JSON object, which
        // fastjson parses into a Map, and invalid JSON throws out of the method.
        Map<String, Map> fieldMap = null;
        if (StrUtil.isNotBlank(map)) {
            fieldMap = JSON.parseObject(map, Map.class);
        }

        // mergeRule arrives URL-encoded. It is percent-decoded as UTF-8 bytes and rebuilt as a
        // string, then parsed by ExcelMergeRule.fromJson. A blank mergeRule skips decoding and
        // goes to fromJson as it is.
        if (StrUtil.isNotBlank(mergeRule)) {
            byte[] mergeRuleByte = URLDecoder.decode(mergeRule.getBytes(StandardCharsets.UTF_8));
            mergeRule = new String(mergeRuleByte, StandardCharsets.UTF_8);
        }

        EntityServiceUtil service = new EntityServiceUtil(getTableName(serviceName));
        // The template value, bound to the variable tempalte, passes through unchanged. A new
        // empty LinkedHashMap fills the argument after it.
        service.exportExcel(response, fileName, filterParam, sortParam, groupCode, fieldMap, tempalte, new LinkedHashMap<>(), ExcelMergeRule.fromJson(mergeRule));
    }

    /**
     * Works like exportExcel but writes a shapefile export to the response. Here groupCode
     * defaults to empty, and there is no template or merge rule.
     */
    @ApiOperation("8-导出shp")
    @RequestMapping(value = "/exportShp.do",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public void exportShp(HttpServletRequest request,
            HttpServletResponse response,
            @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
            @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
            @RequestParam(name = "fileName", required = false, defaultValue = "台账") String fileName,
            @RequestParam(name = "groupCode", required = false, defaultValue = "") String groupCode,
            @RequestParam(name = "map", required = false, defaultValue = "") String map,
            @PathVariable String serviceName
    ) {

        // Parses the optional JSON field map the same way exportExcel does.
        Map<String, Map> fieldMap = null;
        if (StrUtil.isNotBlank(map)) {
            fieldMap = JSON.parseObject(map, Map.class);
        }

        EntityServiceUtil service = new EntityServiceUtil(getTableName(serviceName));
        service.exportShp(response, fileName, filterParam, sortParam, groupCode, fieldMap);
    }

    /**
     * A second queryTotal overload, mapped to total.json. It takes only a filter string and passes
     * it to the service's queryTotal, and without a try block its exceptions propagate.
     */
    @ApiOperation("9-查询所有")
    @RequestMapping(value = "/total.json",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse queryTotal(
            @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
            @PathVariable String serviceName) {

        BaseObjectResponse response = new BaseObjectResponse();
        EntityServiceUtil service = new EntityServiceUtil(getTableName(serviceName));
        response.setData(service.queryTotal(filterParam));
        return response;
    }

    /**
     * Given the current record's xmid, returns what findPreCurNextIds computes under the same
     * filter and sort as the list, so a client can step to neighbouring records. Only POST is
     * mapped, and xmid is required, so a request without it is rejected before this method runs.
     */
    @ApiOperation("10-上一个下一个查询")
    @RequireAuth
    @RequestMapping(value = "/findPreCurNextIds.json", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse findPreCurNextIds(
            HttpServletRequest request,
            @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
            @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
            @RequestParam("xmid") String xmid,
            @PathVariable String serviceName
    ) {
        try {
            BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
            EntityServiceUtil service = new EntityServiceUtil(getTableName(serviceName));
            baseObjectResponse.setData(service.findPreCurNextIds(filterParam, sortParam, xmid));
            return baseObjectResponse;

        } catch (Exception e) {
            log.error("findPreCurNextIds.do", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    /**
     * Accepts a multipart upload under the part name file. The ImportResult that the service
     * builds for the current user is returned under data.
     */
    @ApiOperation("11-导入excel")
    @RequireAuth
    @RequestMapping(value = "/importExcel.do",
            method = RequestMethod.POST,
            consumes = {"multipart/form-data"})
    @ResponseBody
    public BaseResponse importExcel(HttpServletRequest request,
            @RequestParam("file") MultipartFile file,
            @RequestParam(required = false, defaultValue = "false") boolean checkValid,
            @PathVariable String serviceName
    ) {

        try {
            EntityServiceUtil service = new EntityServiceUtil(getTableName(serviceName));
            SysUser user = SysUserUtil.getSysUser(request);

            ImportResult result = service.importExcel(file, user);

            BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
            baseObjectResponse.setData(result);
            return baseObjectResponse;

        } catch (Exception e) {
            log.error("importExcel.do", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }

    }

    /**
     * Shapefile counterpart of importExcel: the same upload, user lookup and result wrapping,
     * delegated to importShp.
     */
    @ApiOperation("12-导入shp")
    @RequireAuth
    @RequestMapping(value = "/importShp.do",
            method = RequestMethod.POST,
            consumes = {"multipart/form-data"})
    @ResponseBody
    public BaseResponse importShp(HttpServletRequest request,
            @RequestParam("file") MultipartFile file,
            @PathVariable String serviceName
    ) {
        try {
            EntityServiceUtil service = new EntityServiceUtil(getTableName(serviceName));
            SysUser user = SysUserUtil.getSysUser(request);

            ImportResult result = service.importShp(file, user);

            BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
            baseObjectResponse.setData(result);
            return baseObjectResponse;

        } catch (Exception e) {
            log.error("importShp.do", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    /**
     * Translates the URL's serviceName into a table name through the model metadata, and every
     * endpoint depends on it. An unregistered name throws a RuntimeException with the message
     * 参数有误, which the handlers with a try block turn into a failure response.
     */
    private String getTableName(String serviceName) {
        ModelObjectinfo modelObjectinfo = objectinfoService.findByServiceName(serviceName);
        if (modelObjectinfo == null) {
            throw new RuntimeException("参数有误");
        }

        return modelObjectinfo.getTableName();
    }

}
