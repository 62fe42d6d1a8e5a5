/*
 * Serves the /zbph/zgck HTTP endpoints. Each endpoint passes its request values to the inherited
 * service or managerService, or to the injected bcgd detail service, and wraps the result in a
 * BaseObjectResponse. Every endpoint except downloadQrd catches any exception and returns a
 * failure response, so the caller gets a body instead of a servlet error. queryByXmmc builds links
 * that point back at this controller's downloadQrd endpoint, and downloadQrd writes its output
 * straight to the HttpServletResponse. The service, managerService and lockUtil members come from
 * BaseProcessXmxxController.
 */
package com.garralin.zbph.api.action.zbph;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.garralin.base.dto.BaseObjectResponse;
import com.garralin.base.dto.BaseResponse;
import com.garralin.zbph.biz.annotation.RequireAuth;
import com.garralin.zbph.biz.constant.base.ConfigConstant;
import com.garralin.zbph.biz.domain.base.BaseXmfj;
import com.garralin.zbph.biz.domain.zgck.ZgckXmxx;
import com.garralin.zbph.biz.dto.base.QrdDownloadDTO;
import com.garralin.zbph.biz.dto.base.TaskBlockDTO;
import com.garralin.zbph.biz.dto.zgck.ZgckDTO;
import com.garralin.zbph.biz.dto.zgck.ZgckYtgzDTO;
import com.garralin.zbph.biz.service.zgck.ZgckBcgdDkDetailService;
import com.garralin.zbph.biz.service.zgck.ZgckManagerService;
import com.garralin.zbph.biz.service.zgck.ZgckXmxxService;
import com.garralin.zbph.biz.supoort.SysUserUtil;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@PropertySource("classpath:application-project.properties")
@Controller
@RequestMapping(value = "/zbph/zgck")
public class ZgckAction extends BaseProcessXmxxController<ZgckXmxx, ZgckXmxxService, ZgckDTO, ZgckManagerService> {
    private static final Logger log = LoggerFactory.getLogger(ZgckAction.class);

    /**
     * Field-injected rather than passed to the constructor, and used only by findByZbId.
     */
    @Autowired
    private ZgckBcgdDkDetailService bcgdDetailService;

    /**
     * Both services go to the base class, which exposes them to the endpoints below as service and
     * managerService.
     */
    public ZgckAction(ZgckXmxxService xmxxService, ZgckManagerService managerService) {
        super(xmxxService, managerService);
    }

    /**
     * 根据项目名称,查询多个项目基本信息
     */
    @RequireAuth
    @RequestMapping(value = "/queryByXmmc.json", method = {RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse queryByXmmc(HttpServletRequest request, String xmmc) {
        try {
            // Semicolon-separated filter made of fixed conditions, with xmmc appended as the value
            // of the last condition; a missing xmmc is concatenated as the text "null".
            String parm = "Q_f_processgroup_S_EQ=FNCK;Q_f_cklx_S_EQ=01;Q_f_processstate_S_EQ=p51;Q_f_xmmc_S_LK=" + xmmc;
            // Each matched record becomes one ZgckYtgzDTO in the same order; no match yields an
            // empty list as data, not a failure.
            List<ZgckXmxx> zgckxm = service.findByFilter(parm);
            List<ZgckYtgzDTO> zgxmxx = new ArrayList<>();
            for (ZgckXmxx zgckXmxx : zgckxm) {
                ZgckYtgzDTO zgckYtgzDTO = new ZgckYtgzDTO();
                zgckYtgzDTO.setXmmc(zgckXmxx.getXmmc());
                zgckYtgzDTO.setBcgdqrdbh(zgckXmxx.getBcgdxxqrdh());
                // For xmid "X1" the link ends in "/zbph/zgck/downloadQrd.do?xmid=X1&isZip=false",
                // so following it reaches downloadQrd below with isZip false and filterParam,
                // qrdType and isDelOld null.
                String url = ConfigConstant.SysConfig.System_Path + "/zbph/zgck/downloadQrd.do?xmid=" + zgckXmxx.getXmid() + "&isZip=false";
                zgckYtgzDTO.setGgqrdurl(url);
                zgxmxx.add(zgckYtgzDTO);
            }
            BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
            baseObjectResponse.setData(zgxmxx);
            return baseObjectResponse;
        } catch (Exception e) {
            log.error("detail.json", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    @Override
    @RequireAuth
    @RequestMapping(value = "/detail.json", method = {RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse detail(HttpServletRequest request, String xmid) {

        try {
            String dkxx = request.getParameter("dkxx");
            // The flag is true when dkxx is absent, blank or exactly "1", and false for any other
            // value; for example, dkxx="0" gives false and no dkxx gives true.
            ZgckDTO dto = managerService.detailByXmid(xmid,StrUtil.isBlank(dkxx) || dkxx.toString().equals("1"));
            BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
            baseObjectResponse.setData(dto);
            return baseObjectResponse;
        } catch (Exception e) {
            log.error("detail.json", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    @RequestMapping(value = "/findByZbId.json", method = {RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse findByZbId(HttpServletRequest request, @RequestParam String zbId) {
        try {
            BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
            baseObjectResponse.setData(bcgdDetailService.findByzbId(zbId));
            return baseObjectResponse;
        } catch (Exception e) {
            log.error("/zbph/zgck/findByZbId.json", e);
            e.printStackTrace();
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    @RequestMapping(value = "/blockSplit", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse blockSplit(HttpServletRequest request, @RequestParam String xmid) {
        try {
            // The lock name joins the default record's lshType and the xmid with an underscore,
            // e.g. "T_42" for lshType "T" and xmid "42"; it is taken before the split starts.
            lockUtil.getLock(service.getDefault().getLshType() + "_" + xmid);
            managerService.blockSplit(xmid);
            return BaseObjectResponse.buildSuccessResponse();
        } catch (Exception e) {
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    @RequestMapping(value = "/findByXmbh.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse findByXmbh(HttpServletRequest request, @RequestParam String xmbh) {
        try {
            BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
            baseObjectResponse.setData(managerService.findByXmbh(xmbh));
            return baseObjectResponse;
        } catch (Exception e) {
            log.error("/zbph/zgck/findByXmbh.json", e);
            e.printStackTrace();
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 根据输入的审批时间和业务办理时间计算年限核销
     *
     * @param approvalOffice   批复单位
     * @param approvalTime     审批时间
     * @param verificationTime 核销时间
     */
    @RequestMapping(value = "/verification.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse verification(HttpServletRequest request, String xmid, String approvalOffice, String approvalTime, String verificationTime, String filterParam) {
        try {
            // Whatever updateVerification returns becomes the data of the success response.
            return BaseObjectResponse.buildSuccessResponse(managerService.updateVerification(xmid, approvalOffice, approvalTime, verificationTime, filterParam));
        } catch (Exception e) {
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 退回初始状态
     * fj用于中止办理的附件
     */
    @RequestMapping(value = "/unhook.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse unhook(HttpServletRequest request, String xmid, String unhookInfo, String filterParam, @RequestParam(name = "resetXm", required = false, defaultValue = "false") Boolean resetXm, @RequestParam(name = "fj", required = false, defaultValue = "") String fj) {
        try {
            SysUser user = SysUserUtil.getSysUser(request);
            // fj is read as a JSON array of BaseXmfj; a null parse result is replaced below, so
            // unhook always receives a non-null list.
            List<BaseXmfj> fjList = JSON.parseArray(fj, BaseXmfj.class);
            if (fjList == null) {
                fjList = new ArrayList<>();
            }
            // resetXm is false when the parameter is absent, because of its defaultValue.
            return BaseObjectResponse.buildSuccessResponse(managerService.unhook(xmid, unhookInfo, user, filterParam, resetXm, fjList));
        } catch (Exception e) {
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    @RequestMapping(value = "/dlGroupArea.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse dlGroupArea(HttpServletRequest request, String taskId) {
        try {
            // The user is looked up but not used; any exception from the lookup ends in the
            // failure response before getDlbmGroupArea runs.
            SysUserUtil.getSysUser(request);
            BaseObjectResponse response = new BaseObjectResponse();
            response.setData(managerService.getDlbmGroupArea(taskId));
            return response;
        } catch (Exception e) {
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    @RequestMapping(value = "/dataVerity.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse sendDataVerity(HttpServletRequest request, @RequestBody List<TaskBlockDTO> blocks) {
        try {
            // Same lookup as in dlGroupArea, done before the blocks from the JSON request body are
            // sent on.
            SysUserUtil.getSysUser(request);
            BaseObjectResponse response = new BaseObjectResponse();
            response.setData(managerService.sendDataVerity(blocks));
            return response;
        } catch (Exception e) {
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    @RequestMapping(value = "/downloadQrd.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public void downloadQrd(HttpServletRequest request, HttpServletResponse response, String xmid, String filterParam, String qrdType, Boolean isZip, Boolean isDelOld) {
        // Boolean parameters that are absent arrive as null and are copied into the DTO unchanged.
        QrdDownloadDTO qrdDownloadDTO = new QrdDownloadDTO();
        qrdDownloadDTO.setXmid(xmid);
        qrdDownloadDTO.setFilterParam(filterParam);
        qrdDownloadDTO.setIsZip(isZip);
        qrdDownloadDTO.setQrdType(qrdType);
        qrdDownloadDTO.setIsDelOld(isDelOld);

        try{
            SysUser user = SysUserUtil.getSysUser(request);
            qrdDownloadDTO.setUser(user);
        }catch (Exception e){
            //默认系统管理员
            SysUser user = new SysUser();
            user.setId("1");
            user.setUsername("admin");
            user.setAlisname("系统用户");
            qrdDownloadDTO.setUser(user);
        }
        // managerService writes the file to the response itself; because the method returns void,
        // no converted body is added.
        managerService.downloadQrd(response, qrdDownloadDTO);
    }


    @RequestMapping(value = "/repeatVerify.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse blockRepeatVerify(@RequestBody List<String> wkts) {
        try {
            // wkts comes from the JSON request body; the success response carries no data.
            managerService.blockRepeatVerify(wkts);
            return BaseObjectResponse.buildSuccessResponse();
        } catch (Exception e) {
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }
}
