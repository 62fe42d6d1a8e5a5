/*
 * REST endpoints under /zbph/task that create, list, show and download background tasks and accept
 * two callback calls, each forwarding to BaseTaskManageService. The create and list handlers read
 * the current user from the request and pass it on. Errors in create, list and detail become
 * failure responses, while the download and callback handlers have no error handling of their own.
 * Every handler is marked RequireAuth.
 */
package com.garralin.zbph.api.action.zbph;

import com.garralin.base.dto.BaseObjectResponse;
import com.garralin.base.dto.BaseResponse;
import com.garralin.base.dto.EasyUIResponse;
import com.garralin.zbph.biz.annotation.RequireAuth;
import com.garralin.zbph.biz.domain.base.BaseTaskManage;
import com.garralin.zbph.biz.service.base.BaseTaskManageService;
import com.garralin.zbph.biz.supoort.SysUserUtil;
import com.garralin.zbph.sys.domain.SysUser;

import io.swagger.annotations.ApiOperation;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/zbph/task")
public class BaseTaskController {

    /**
     * The single service behind every endpoint. The controller holds no other state.
     */
    @Autowired
    private BaseTaskManageService baseTaskManageService;

    /**
     * Spring collects the form or query parameters into the map, with each name mapped to its
     * first value as a string. This suits form submissions.
     */
    @ApiOperation("创建任务")
    @RequireAuth
    @RequestMapping(value = "/create.do", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public BaseResponse create(
            HttpServletRequest request,
            @RequestParam Map<String, Object> map) {

        try {
            SysUser user = SysUserUtil.getSysUser(request);

            baseTaskManageService.create(map, user);

            return BaseObjectResponse.buildSuccessResponse("任务创建成功！");

        } catch (Exception e) {
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    /**
     * Makes the same service call as create.do, but the map is the parsed JSON request body, so
     * nested values keep their JSON types.
     */
    @ApiOperation("创建任务-无文件方式")
    @RequireAuth
    @RequestMapping(value = "/createByJson.do", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public BaseResponse createByJson(
            HttpServletRequest request,
            @RequestBody Map<String, Object> map
    ) {

        try {
            SysUser user = SysUserUtil.getSysUser(request);

            baseTaskManageService.create(map, user);
            return BaseObjectResponse.buildSuccessResponse("任务创建成功！");
        } catch (Exception e) {
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    /**
     * filterParam, sortParam, page and size carry no annotations and bind by parameter name. page
     * and size are primitive ints, so a request missing either one cannot be bound. The page
     * result is mapped to total and rows as in the entity grid.
     */
    @ApiOperation("分页查询")
    @RequireAuth
    @RequestMapping(value = "/listPage.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    public BaseResponse queryPage(String filterParam, String sortParam, int page, int size, HttpServletRequest request) {

        EasyUIResponse response = new EasyUIResponse();
        try {
            SysUser user = SysUserUtil.getSysUser(request);
            Page<BaseTaskManage> pages = baseTaskManageService.queryPage(filterParam, sortParam, page, size, user);

            response.setTotal(pages.getTotalElements());
            response.setRows(pages.getContent());
            return response;

        } catch (Exception e) {
            return EasyUIResponse.buildFailuaResponse(e);
        }

    }

    /**
     * Only id is used for the lookup. getSysUser is still called on the request, but its result is
     * not kept.
     */
    @ApiOperation("查询详情")
    @RequireAuth
    @RequestMapping(value = "/detail.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    public BaseResponse detail(String id, HttpServletRequest request) {

        try {
            SysUserUtil.getSysUser(request);
            BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
            baseObjectResponse.setData(baseTaskManageService.queryInfo(id));
            return baseObjectResponse;

        } catch (Exception e) {
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    /**
     * Writes the task's download into the response and returns nothing. No failure response is
     * built here.
     */
    @RequireAuth
    @RequestMapping(value = "/download.do",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public void downloadByTaskId(HttpServletResponse response, String taskId) {
        baseTaskManageService.downloadByTaskId(response, taskId);
    }

    /**
     * Callback hook on GET that passes both query values to the service and returns an empty body.
     */
    @RequireAuth
    @GetMapping(value = "/callBack.do")
    @ResponseBody
    public void callBack(String swapId, String taskId) {
        baseTaskManageService.callBack(swapId, taskId);
    }

    /**
     * Second callback hook on GET. It passes businessId and uniqueTaskId to callBack2 in that
     * order.
     */
    @RequireAuth
    @GetMapping(value = "/callBack2.do")
    @ResponseBody
    public void callBack2(String businessId, String uniqueTaskId) {
        baseTaskManageService.callBack2(businessId, uniqueTaskId);
    }
}
