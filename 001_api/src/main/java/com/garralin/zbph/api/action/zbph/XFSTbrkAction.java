/*
 * Web controller for 图斑入库 import under /zbph/xfstbrk, built on BaseProcessXmxxController. It
 * accepts an uploaded file for a process group, serves data or log files for a task id, returns
 * statistics for the user's region or for a comma-separated list of regions, and parses an
 * uploaded Excel file. processGroup defaults to "FLTBRK" on the import and statistics endpoints.
 * JSON endpoints turn exceptions into failure responses. Download endpoints write to the servlet
 * response through the manager service and only set status 500 when something fails.
 */
package com.garralin.zbph.api.action.zbph;

import com.garralin.base.dto.BaseObjectResponse;
import com.garralin.base.dto.BaseResponse;
import com.garralin.zbph.biz.annotation.RequireAuth;
import com.garralin.zbph.biz.domain.xfsgdtbrk.ZbkTbrkDetail;
import com.garralin.zbph.biz.dto.xfstbrk.ZbkTbrkDTO;
import com.garralin.zbph.biz.service.xfstbrk.ZbkTbrkDetailService;
import com.garralin.zbph.biz.service.xfstbrk.ZbkTbrkManagerService;
import com.garralin.zbph.biz.supoort.SysUserUtil;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.Arrays;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * Loads application-project.properties into the Spring environment alongside the other property
 * sources.
 */
@PropertySource("classpath:application-project.properties")
@Controller
@RequestMapping("/zbph/xfstbrk")
public class XFSTbrkAction extends BaseProcessXmxxController<ZbkTbrkDetail, ZbkTbrkDetailService, ZbkTbrkDTO, ZbkTbrkManagerService> {
    /**
     * Logger for the import, download, statistics and Excel handlers.
     */
    private static final Logger log= LoggerFactory.getLogger(XFSTbrkAction.class);

    /**
     * Both services are handed to the base controller, which owns the managerService field used
     * below.
     */
    public XFSTbrkAction(ZbkTbrkDetailService xmxxService, ZbkTbrkManagerService managerService) {
        super(xmxxService, managerService);
    }

    @RequireAuth
    @RequestMapping(value = {"/input.do"}, method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse input(HttpServletRequest request, @RequestParam(name = "file") MultipartFile file,
                              @RequestParam(name="processGroup",defaultValue ="FLTBRK" )String processGroup){
        try {
            SysUser user = SysUserUtil.getSysUser(request);
            // The upload is passed on together with the process group and the current user.
            // Whatever the service returns becomes the data of a success response.
            return BaseObjectResponse.buildSuccessResponse(managerService.input(file, processGroup,user));
        } catch (Exception e){
            log.error("/zbph/xfstbrk/inputTb.do",e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }

    }

    @RequireAuth
    @RequestMapping(value = {"/download.do"}, method = {RequestMethod.GET,RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public void downloadByTaskId( HttpServletResponse response,String taskId) {
        try {
            // taskId names an earlier job; the service streams that job's result file into the
            // response.
            managerService.downloadDataByTaskId(taskId,response);
        } catch (Exception e) {
            log.error("/zbph/xfstbrk/download.do", e);
            // For downloads the status code is the only error signal; no JSON failure body is
            // written.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    @RequireAuth
    @RequestMapping(value = {"/downloadLog.do"}, method = {RequestMethod.GET,RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public void downloadLogByTaskId( HttpServletResponse response,String taskId) {
        try {
            // Same flow as the data download, but the service streams the task's log file.
            managerService.downloadLogByTaskId(taskId,response);
        } catch (Exception e) {
            log.error("/zbph/xfstbrk/downloadLog.do", e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    @RequestMapping(value = "/getStat.json", method = {RequestMethod.GET,RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    @RequireAuth
    public BaseResponse getStat(HttpServletRequest request,
                                @RequestParam(name="processGroup",defaultValue ="FLTBRK" )String processGroup)  {
        try {
            SysUser user= SysUserUtil.getSysUser(request);
            BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
            // Statistics cover only the current user's region, taken from the request's user
            // rather than from a parameter.
            baseObjectResponse.setData(managerService.getStat(user.getXzqdm(),processGroup));
            return baseObjectResponse;
        }catch (Exception ex){
            log.error("/zbph/xfstbrk/getStat.json",ex);
            return BaseObjectResponse.buildFailuaResponse(ex);
        }

    }

    @RequestMapping(value = "/getStatBatch.json", method = {RequestMethod.GET,RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    @RequireAuth
    public BaseResponse getStatBatch(HttpServletRequest request, String xzqdm,
                                     @RequestParam(name="processGroup",defaultValue ="FLTBRK" )String processGroup)  {
        try {
            BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
            // The region list comes from splitting on commas: "110000,120000" gives two codes.
            // String.split drops trailing empty pieces but keeps leading ones, so ",110000" gives
            // an empty code first. A missing xzqdm makes split throw, and the catch turns that
            // into a failure response.
            baseObjectResponse.setData(managerService.getStat(Arrays.stream(xzqdm.split(",")).collect(Collectors.toList()),processGroup));
            return baseObjectResponse;
        }catch (Exception ex){
            log.error("/zbph/xfstbrk/getStatBatch.json",ex);
            return BaseObjectResponse.buildFailuaResponse(ex);
        }

    }

    @RequireAuth
    @RequestMapping(value = {"/readExcel.do"}, method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse readExcel(HttpServletRequest request, @RequestParam(name = "file") MultipartFile file){
        try{
            BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
            // The Excel file is only parsed and returned; no user is looked up and nothing here
            // stores the result.
            baseObjectResponse.setData(managerService.readExcel(file));
            return baseObjectResponse;
        }catch (Exception e){
            log.error("/zbph/xfstbrk/readExcel.do",e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }
}
