/*
 * Adds a paged overview endpoint and two shapefile export endpoints for 实测供地 projects to the
 * endpoints inherited from BaseProcessXmxxController. The generic parameters tie the base
 * controller to this module's entity, project service, DTO and manage service. Both export methods
 * write the file straight to the HttpServletResponse through the manage service and return
 * nothing. On failure they log the error. If the response is not yet committed, they also clear it
 * and set status 500.
 */
package com.garralin.zbph.api.action.zbph;

import com.garralin.base.dto.BaseObjectResponse;
import com.garralin.base.dto.BaseResponse;
import com.garralin.zbph.biz.annotation.RequireAuth;
import com.garralin.zbph.biz.domain.xfsbcgdys.XfsbcgdYsXmxx;
import com.garralin.zbph.biz.dto.xfsbcgdys.XfsbcgdysDTO;
import com.garralin.zbph.biz.service.xfsbcgdys.XfsbcgdYsManageService;
import com.garralin.zbph.biz.service.xfsbcgdys.XfsbcgdYsXmxxService;

import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.PropertySource;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 下发实测供地
 **/
@PropertySource("classpath:application-project.properties")
@RestController
@RequestMapping("/zbph/xfsbcgdys")
public class XFSBcgdysAction extends BaseProcessXmxxController<XfsbcgdYsXmxx, XfsbcgdYsXmxxService, XfsbcgdysDTO, XfsbcgdYsManageService>{
    /**
     * Logger for this controller's overview and export handlers.
     */
    private static final Logger log= LoggerFactory.getLogger(XFSBcgdysAction.class);

    /**
     * Both services go to the superclass; the managerService used by the handlers below is that
     * inherited field, as this class declares none.
     */
    public XFSBcgdysAction(XfsbcgdYsXmxxService xfsbcgdYsXmxxService, XfsbcgdYsManageService xfsbcgdYsManageService) {
        super(xfsbcgdYsXmxxService, xfsbcgdYsManageService);
    }

    /**
     * 下发实测供地项目概览信息
     * @param request
     * @return
     */
    @ApiOperation(value = "概览")
    @RequireAuth
    @RequestMapping(value = {"/overview.json"}, method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse overview(HttpServletRequest request,String filterParam, String sortParam, int page, int rows) {
        try {
            BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
            // filterParam and sortParam reach the service as raw strings. page and rows are
            // primitive int, so a request must supply both for the method to be called at all.
            baseObjectResponse.setData(managerService.overviews(filterParam,sortParam,page,rows));
            return baseObjectResponse;
        } catch (Exception e) {
            log.error("detail.json", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 根据项目id导出shp
     *
     * @param response
     * @param xmid
     */
    @ApiOperation(value = "根据项目id导出shp")
    @RequireAuth
    @RequestMapping(value = {"/expShp.do"}, method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public void expShp(HttpServletResponse response,@RequestParam String xmid) {
        try {
            // The service writes the shapefile into the response itself, so no body object is
            // returned even though @ResponseBody is present.
            managerService.exportShp(xmid,response);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("detail.json", e);
            // Once bytes have been flushed, the servlet API no longer lets the response be reset
            // or have its status changed. Only an uncommitted response can have its partial
            // content and headers cleared before the 500 is set.
            if (!response.isCommitted()) {
                response.reset();
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }

    /**
     * 根据查询条件批量导出shp
     *
     * @param response
     * @param filter
     */
    @ApiOperation(value = "根据查询条件批量导出shp")
    @RequireAuth
    @RequestMapping(value = {"/expBatchShp.do"}, method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public void expBatchShp(HttpServletResponse response,@RequestParam String filter) {
        try {
            // The filter string goes to the service as is; choosing which projects to export
            // happens there.
            managerService.exportBatchShp(filter,response);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("expBatchShp.do", e);
            if (!response.isCommitted()) {
                response.reset();
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }
}
