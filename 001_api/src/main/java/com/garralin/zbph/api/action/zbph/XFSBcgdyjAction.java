/*
 * A REST controller under /zbph/xfsbcgdyj that saves, deletes, shows, lists, counts and verifies
 * pre-check (预检) project records, handing each request to XfsbcgdYjManageService. The two write
 * endpoints first take a lock from LockUtil keyed "YJ" plus the project id, so a save and a delete
 * of the same project share one key. The list and total endpoints take the region code of the
 * current user from SysUserUtil and limit the query with it. Every endpoint catches any exception,
 * logs it and returns a failure response instead of letting it propagate.
 */
package com.garralin.zbph.api.action.zbph;

import cn.hutool.core.util.StrUtil;

import com.garralin.base.dto.BaseObjectResponse;
import com.garralin.base.dto.BaseResponse;
import com.garralin.base.dto.EasyUIResponse;
import com.garralin.zbph.biz.annotation.RequireAuth;
import com.garralin.zbph.biz.domain.xfsbcgdyj.XfsbcgdYjXmxx;
import com.garralin.zbph.biz.dto.xfsbcgdyj.XfsbcgdyjDTO;
import com.garralin.zbph.biz.service.xfsbcgdyj.XfsbcgdYjManageService;
import com.garralin.zbph.biz.supoort.LockUtil;
import com.garralin.zbph.biz.supoort.SysUserUtil;
import com.garralin.zbph.sys.domain.SysUser;

import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 供地预检
 **/
@RestController
@RequestMapping("/zbph/xfsbcgdyj")
public class XFSBcgdyjAction {
    /**
     * Shared by all handlers; each handler logs under a tag named after its endpoint.
     */
    private static final Logger log= LoggerFactory.getLogger(XFSBcgdyjAction.class);

    /**
     * Holds all the business logic; this controller only binds parameters, locks, and wraps
     * results.
     */
    @Autowired
    private XfsbcgdYjManageService manageService;

    /**
     * Supplies the per-project lock keys used before save and delete.
     */
    @Autowired
    protected LockUtil lockUtil;

    /**
     * 新增更新供地预检
     * @param request
     * @param xmxxDTO
     * @return
     */
    @RequireAuth
    @RequestMapping(value = {"/saveOrUpdate.do"}, method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse saveOrUpdate(HttpServletRequest request, @RequestBody XfsbcgdyjDTO xmxxDTO) {
        try {
            // A non-blank id means an existing project, so the key is "YJ" plus the id (id "123"
            // gives "YJ123"), which is the same key delete uses. A new project has no id yet, so
            // its name is used instead, and two creates with the same name get the same key. If
            // getXmxx() returns null, the resulting exception is caught below and returned as a
            // failure.
            if(StrUtil.isNotBlank(xmxxDTO.getXmxx().getId())){
                lockUtil.getLock("YJ"+xmxxDTO.getXmxx().getId());
            }else{
                lockUtil.getLock("YJ"+xmxxDTO.getXmxx().getName());
            }
            // The current user is passed to the service along with the DTO.
            SysUser user= SysUserUtil.getSysUser(request);
            return BaseObjectResponse.buildSuccessResponse(manageService.saveOrUpdata(xmxxDTO,user));
        } catch (Exception e) {
            log.error("saveOrUpdate.do", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 删除供地预检
     * @param request
     * @param xmid
     * @return
     */
    @RequireAuth
    @RequestMapping(value = {"/delete.do"}, method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse delete(HttpServletRequest request,String xmid) {
        try {
            // Uses the same "YJ"+id key as saveOrUpdate does for an existing project, so a delete
            // and an update of one project contend for one key.
            lockUtil.getLock("YJ"+xmid);
            manageService.deleteById(xmid);
            return BaseObjectResponse.buildSuccessResponse("删除成功");
        } catch (Exception e) {
            log.error("delete.do", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 供地预检详情
     * @param request
     * @param xmid
     * @return
     */
    @RequireAuth
    @RequestMapping(value = {"/detail.json"}, method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse detail(HttpServletRequest request,String xmid) {
        try {
            // Built directly rather than through buildSuccessResponse; the service result becomes
            // the data field as is, including null.
            BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
            baseObjectResponse.setData(manageService.detailById(xmid));
            return baseObjectResponse;
        } catch (Exception e) {
            log.error("detail.json", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 预检列表分页信息
     * @param yjbh
     * @param page 页码
     * @param rows 页面数据量
     * @return
     */
    @ApiOperation(value = "分页查询")
    @RequestMapping(value = "/listPage.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse queryPage(String yjbh, String name, Integer status, Integer ruleStatus, @RequestParam Integer page,
                                  @RequestParam Integer rows, HttpServletRequest request) {
        // EasyUI grids expect a total plus a rows array, so this response type is used instead of
        // BaseObjectResponse.
        EasyUIResponse response = new EasyUIResponse();
        try {
            SysUser user= SysUserUtil.getSysUser(request);
            // page and rows are required by @RequestParam, while the four filters are optional and
            // may arrive as null. The user's region code always limits the result.
            Page<XfsbcgdYjXmxx> pages = manageService.queryPage(yjbh,name,status,ruleStatus,user.getXzqdm(),page,rows);
            // The total is the count of all matching records, while rows holds only the current
            // page, so the grid can draw its pager.
            response.setTotal(pages.getTotalElements());
            response.setRows(pages.getContent());
            return response;
        } catch (Exception e) {
            log.error("listPage.json", e);
            // The failure is built with EasyUIResponse as well, so the grid receives the same
            // response type whether the query works or fails.
            return EasyUIResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 数据检测
     * @param ids
     * @return
     */
    @ApiOperation(value = "数据查验")
    @RequestMapping(value = "/dataVerify.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse queryPage(HttpServletRequest request, @RequestParam String ids) {
        // This method overloads the name queryPage but serves /dataVerify.do. The ids string goes
        // to the service exactly as received; the controller does not split or check it.
        try {
            manageService.dataVerify(ids);
            return BaseObjectResponse.buildSuccessResponse("发起预检成功！");
        } catch (Exception e) {
            log.error("delete.do", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 获取总数
     * @param request
     * @return
     */
    @ApiOperation(value = "获取总数")
    @RequestMapping(value = "/total.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse queryTotal(HttpServletRequest request) {
        try {
            // The total is limited to the current user's region, in the same way as the list.
            SysUser user= SysUserUtil.getSysUser(request);
            BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
            baseObjectResponse.setData(manageService.queryTotal(user.getXzqdm()));
            return baseObjectResponse;
        } catch (Exception e) {
            log.error("listPage.json", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

}
