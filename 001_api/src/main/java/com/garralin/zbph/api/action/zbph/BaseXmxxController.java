/*
 * Serves the shared HTTP endpoints for one kind of project record: save, delete, detail, paging,
 * neighbour lookup, Excel import and export, shp export, statistics, field lists and totals.
 * Saves, deletes and detail lookups go through the manager service F. Queries, import, export and
 * statistics call the record service S directly. A subclass constructor supplies both services.
 * Most JSON endpoints catch every exception, log it and return a failure response, so callers read
 * success or failure from the body. Save and delete each take a lock before they change data.
 */
package com.garralin.zbph.api.action.zbph;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.garralin.base.dto.BaseObjectResponse;
import com.garralin.base.dto.BaseResponse;
import com.garralin.base.dto.EasyUIResponse;
import com.garralin.base.metadata.domain.ModelFields;
import com.garralin.zbph.biz.annotation.RequireAuth;
import com.garralin.zbph.biz.constant.base.EnumStatType;
import com.garralin.zbph.biz.constant.base.EnumXzqLevel;
import com.garralin.zbph.biz.domain.base.BaseXmxx;
import com.garralin.zbph.biz.domain.base.ExcelMergeRule;
import com.garralin.zbph.biz.domain.base.ImportResult;
import com.garralin.zbph.biz.dto.base.XmxxDTO;
import com.garralin.zbph.biz.service.base.AbstractXmxxManagerService;
import com.garralin.zbph.biz.service.base.AbstractXmxxService;
import com.garralin.zbph.biz.supoort.LockUtil;
import com.garralin.zbph.biz.supoort.SysUserUtil;
import com.garralin.zbph.sys.domain.SysUser;

import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * The type parameters are tied to one record type T: S is its service, X is a DTO over T, and F is
 * a manager built over X, T and S. A subclass fixes all four and supplies matching instances
 * through the constructor.
 */
public class BaseXmxxController<T extends BaseXmxx, S extends AbstractXmxxService<T>, X extends XmxxDTO<T>, F extends AbstractXmxxManagerService<X, T, S>> {

    private static final Logger log = LoggerFactory.getLogger(BaseXmxxController.class);

    /**
     * Record service used by paging, neighbour lookup, import, export, statistics, field lists,
     * totals and the lock key in delete.
     */
    protected final S service;
    /**
     * Manager service used for save, delete and detail, which work on whole DTOs rather than bare
     * records.
     */
    protected final F managerService;

    /**
     * Field-injected rather than passed to the constructor; only delete uses it.
     */
    @Autowired
    protected LockUtil lockUtil;

    public BaseXmxxController(S xmxxService, F managerService) {
        this.service = xmxxService;
        this.managerService = managerService;
    }

    @ApiOperation(value = "保存项目")
    @RequireAuth
    @RequestMapping(value = "/saveOrUpdate.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse saveOrUpdate(HttpServletRequest request, @RequestBody X xmxxDTO) {
        try {
            // The lock is taken before the user is read and the save runs, so a failure here stops
            // the save and comes back as a failure response.
            managerService.lock(xmxxDTO);
            SysUser user = SysUserUtil.getSysUser(request);
            return BaseObjectResponse.buildSuccessResponse(this.managerService.saveOrUpdate(xmxxDTO, user));
        } catch (Exception e) {
            log.error("saveOrUpdate.do", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    @ApiOperation(value = "上一个下一个查询")
    @RequireAuth
    @RequestMapping(value = "/findPreCurNextIds.json", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse findPreCurNextIds(HttpServletRequest request
            , @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam
            , @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam
            , @RequestParam("xmid") String xmid
    ) {

        try {
            BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
            // Blank filter and sort arrive as empty strings by default; only xmid is required.
            baseObjectResponse.setData(service.findPreCurNextIds(filterParam, sortParam, xmid));
            return baseObjectResponse;
        } catch (Exception e) {
            log.error("findPreCurNextIds.do", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    @ApiOperation(value = "删除项目")
    @RequireAuth
    @RequestMapping(value = "/delete.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse delete(HttpServletRequest request, String xmid) {
        try {
            // The lock key joins the default record's lsh type and the xmid with an underscore,
            // e.g. type A and xmid 42 give A_42. The delete only runs once getLock has returned.
            lockUtil.getLock(this.service.getDefault().getLshType() + "_" + xmid);
            this.managerService.deleteByXmid(xmid);
            return BaseObjectResponse.buildSuccessResponse("删除成功");
        } catch (Exception e) {
            log.error("delete.do", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    @ApiOperation(value = "项目详情")
    @RequireAuth
    @RequestMapping(value = "/detail.json", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse detail(HttpServletRequest request, String xmid) {
        try {
            // The DTO is returned as the data just as the manager built it, with no further
            // checks.
            X dto = this.managerService.detailByXmid(xmid);
            BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
            baseObjectResponse.setData(dto);
            return baseObjectResponse;
        } catch (Exception e) {
            log.error("detail.json", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }


    @ApiOperation(value = "分页查询")
    @RequestMapping(value = "/listPage.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse queryPage(HttpServletRequest request
            , @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam
            , @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam
            , @RequestParam(value = "groupCode", required = false, defaultValue = "") String groupCode
            , @RequestParam(value = "page", required = false, defaultValue = "1") Integer page
            , @RequestParam(value = "rows", required = false, defaultValue = "10") Integer rows) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // The user is not kept; any exception thrown while reading it turns the call into a
            // failure response before the query runs.
            SysUserUtil.getSysUser(request);
            // Page and rows default to 1 and 10; the total and the current page's rows are copied
            // into the EasyUI shape.
            Page<T> pages = service.findPageByFilter(filterParam, sortParam, groupCode, page, rows);
            response.setTotal(pages.getTotalElements());
            response.setRows(pages.getContent());
            return response;
        } catch (Exception e) {
            log.error("listPage.json", e);
            return EasyUIResponse.buildFailuaResponse(e);
        }
    }

    @ApiOperation(value = "11-导入excel")
    @RequireAuth
    @RequestMapping(value = "/importExcel.do", method = RequestMethod.POST, consumes = "multipart/form-data")
    @ResponseBody
    public BaseResponse importExcel(HttpServletRequest request
            , @RequestParam("file") MultipartFile file
            , @RequestParam(required = false, defaultValue = "false") boolean checkValid
    ) {
        try {
            SysUser user = SysUserUtil.getSysUser(request);
            // The checkValid flag is bound from the request but is not passed on; only the file
            // and user reach the import.
            ImportResult result = service.importExcel(file, user);
            BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
            baseObjectResponse.setData(result);
            return baseObjectResponse;
        } catch (Exception e) {
            log.error("importExcel.do", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    @ApiOperation(value = "统计stat")
    @RequestMapping(value = "/stat.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse stat(HttpServletRequest request
            , @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam
            , @RequestParam(value = "xzqLevel", required = false, defaultValue = "") String xzqLvel
            , @RequestParam(value = "statFields", required = false, defaultValue = "") String statFields
            , @RequestParam(value = "statMethods", required = false, defaultValue = "") String statMethods
            , @RequestParam(value = "groupFields", required = false, defaultValue = "") String groupFields) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Map<String, EnumStatType> statFieldMap = new HashMap<>();
            // Fields and methods are paired by position after splitting on semicolons: statFields
            // "a;b" with statMethods "x;y" maps a to fromValue("x") and b to fromValue("y"). If
            // there are fewer methods than fields, get(i) throws and the catch returns a failure.
            // A repeated field keeps its last method.
            List<String> statFieldLst = Arrays.stream(statFields.split(";")).collect(Collectors.toList());
            List<String> statMethodLst = Arrays.stream(statMethods.split(";")).collect(Collectors.toList());
            for (int i = 0; i < statFieldLst.size(); i++) {
                statFieldMap.put(statFieldLst.get(i), EnumStatType.fromValue(statMethodLst.get(i)));
            }
            List data = null;
            // A non-blank xzqLevel selects the overload grouped by administrative level; otherwise
            // the plain overload runs. Both split groupFields on commas, and an empty value gives
            // a single empty name.
            if (StrUtil.isNotBlank(xzqLvel)) {
                EnumXzqLevel enumXzqLevel = EnumXzqLevel.fromValue(xzqLvel);
                data = service.stat(filterParam, enumXzqLevel, statFieldMap, groupFields.split(","));
            } else {
                data = service.stat(filterParam, statFieldMap, groupFields.split(","));
            }
            response.setData(data);
            return response;
        } catch (Exception e) {
            log.error("listPage.json", e);
            return EasyUIResponse.buildFailuaResponse(e);
        }
    }

    @RequestMapping(value = "/findFields.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse findFields(@RequestParam(name = "groupCode", required = false, defaultValue = "project-list") String groupCode) {
        BaseObjectResponse response = new BaseObjectResponse();
        List<ModelFields> list = this.service.findGroupFields(groupCode);
        response.setData(list);
        return response;
    }

    @ApiOperation("excel导出")
    @RequestMapping(value = "/exportExcel.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public void exportExcel(HttpServletRequest request, HttpServletResponse response
            , @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam
            , @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam
            , @RequestParam(name = "fileName", required = false, defaultValue = "台账") String fileName
            , @RequestParam(name = "groupCode", required = false, defaultValue = "project-list") String groupCode
            , @RequestParam(name = "map", required = false, defaultValue = "") String map
            , @RequestParam(name = "template", required = false, defaultValue = "") String tempalte
            , @RequestParam(name = "fieldMap", required = false, defaultValue = "") String fieldMap
            , @RequestParam(name = "mergeRule", required = false, defaultValue = "") String mergeRule) {
        // A blank map or fieldMap leaves the value null, and null is passed on to the service.
        // fieldMap is parsed into a LinkedHashMap so the export keeps the JSON key order.
        Map<String, Map> valueMap = null;
        if (StrUtil.isNotBlank(map)) {
            valueMap = JSON.parseObject(map, Map.class);
        }
        LinkedHashMap<String, String> fldMap = null;
        if (StrUtil.isNotBlank(fieldMap)) {
            fldMap = JSON.parseObject(fieldMap, LinkedHashMap.class);
        }
        // The service writes the file into the servlet response; the method returns nothing and
        // any exception propagates to the caller.
        this.service.exportExcel(response, fileName, filterParam, sortParam, groupCode, valueMap, tempalte, fldMap,
            ExcelMergeRule.fromJson(mergeRule));
    }

    @ApiOperation("shp导出")
    @RequestMapping(value = "/exportShp.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public void exportShp(HttpServletRequest request, HttpServletResponse response
            , @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam
            , @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam
            , @RequestParam(name = "fileName", required = false, defaultValue = "台账") String fileName
            , @RequestParam(name = "groupCode", required = false, defaultValue = "") String groupCode
            , @RequestParam(name = "map", required = false, defaultValue = "") String map) {
        // The JSON map parameter becomes the field map for the shp export, or null when blank;
        // unlike the Excel export, groupCode defaults to empty.
        Map<String, Map> fieldMap = null;
        if (StrUtil.isNotBlank(map)) {
            fieldMap = JSON.parseObject(map, Map.class);
        }
        this.service.exportShp(response, fileName, filterParam, sortParam, groupCode, fieldMap);
    }

    @RequestMapping(value = "/total.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse queryTotal(@RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam) {
        BaseObjectResponse response = new BaseObjectResponse();
        // No try block; whatever the service returns for the filter becomes the data, and
        // exceptions propagate.
        response.setData(this.service.queryTotal(filterParam));
        return response;
    }
}
