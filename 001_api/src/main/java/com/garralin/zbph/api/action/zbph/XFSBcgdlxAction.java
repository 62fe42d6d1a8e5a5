/*
 * Specialises BaseProcessXmxxController for the XfsbcgdLx record, DTO and services, mounted under
 * /zbph/xfsbcgdlx. It adds lookup by xmbh, single-project and batch shp export, and data
 * verification, all through the inherited managerService. The JSON endpoints catch failures and
 * return a failure response. The shp exports write into the servlet response and rethrow failures
 * as IllegalStateException, because a void handler has no body to carry an error. The class also
 * loads application-project.properties from the classpath.
 */
package com.garralin.zbph.api.action.zbph;

import com.garralin.base.dto.BaseObjectResponse;
import com.garralin.base.dto.BaseResponse;
import com.garralin.zbph.biz.annotation.RequireAuth;
import com.garralin.zbph.biz.domain.xfsbcgdlx.XfsbcgdLxXmxx;
import com.garralin.zbph.biz.dto.xfsbcgdlx.XfsbcgdlxDTO;
import com.garralin.zbph.biz.service.xfsbcgdlx.XfsbcgdLxManageService;
import com.garralin.zbph.biz.service.xfsbcgdlx.XfsbcgdLxXmxxService;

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

@PropertySource(value = "classpath:application-project.properties")
@RestController
@RequestMapping(value = "/zbph/xfsbcgdlx")
public class XFSBcgdlxAction extends BaseProcessXmxxController<XfsbcgdLxXmxx, XfsbcgdLxXmxxService, XfsbcgdlxDTO, XfsbcgdLxManageService> {
    private static final Logger log = LoggerFactory.getLogger(XFSBcgdlxAction.class);


    /**
     * The two services are passed straight to the parent, which stores them as the service and
     * managerService fields used below.
     */
    public XFSBcgdlxAction(XfsbcgdLxXmxxService xmxxService, XfsbcgdLxManageService manageService) {
        super(xmxxService, manageService);
    }

    @ApiOperation(value = "根据项目编号查询")
    @RequireAuth
    @RequestMapping(value = "/detailByXmbh.json", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse detailByXmbh(HttpServletRequest request, @RequestParam String xmbh) {
        try {
            BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
            // Looks the record up by xmbh rather than xmid and returns the manager's result as the
            // data.
            baseObjectResponse.setData(this.managerService.detailByXmbh(xmbh));
            return baseObjectResponse;
        } catch (Exception e) {
            log.error("detail.json", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    @ApiOperation(value = "根据项目id导出shp")
    @RequireAuth
    @RequestMapping(value = "/expShp.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public void expShp(HttpServletResponse response, @RequestParam String xmid) {
        try {
            // The manager writes the shp output for one xmid directly into the response.
            this.managerService.exportShp(xmid, response);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("detail.json", e);
            // Wrapping the error in an unchecked exception lets it leave the void handler, so the
            // export fails visibly instead of returning an empty body.
            throw new IllegalStateException(e);
        }
    }

    @ApiOperation(value = "根据项目id查验数据")
    @RequireAuth
    @RequestMapping(value = "/dataVerify.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse dataVerify(HttpServletResponse response, @RequestParam String xmid) {
        try {
            // On success only a fixed message is returned, not the verification result itself.
            this.managerService.dataVerify(xmid);
            return BaseObjectResponse.buildSuccessResponse("成功");
        } catch (Exception e) {
            e.printStackTrace();
            log.error("dataVerify.do", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    @ApiOperation(value = "根据查询条件批量导出shp")
    @RequireAuth
    @RequestMapping(value = "/expBatchShp.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public void expBatchShp(HttpServletResponse response, @RequestParam String filter) {
        try {
            // The filter string goes to the manager unchanged, and every matching project is
            // written into one response; failures are rethrown as in expShp.
            this.managerService.exportBatchShp(filter, response);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("detail.json", e);
            throw new IllegalStateException(e);
        }
    }

}
