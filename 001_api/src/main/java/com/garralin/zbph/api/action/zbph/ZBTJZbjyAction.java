/*
 * Receives indicator-trading calls under /zbph/zbjy and hands each one to ZbjyManageService
 * through the managerService member inherited from BaseXmxxController, which is bound here to the
 * Zbjy types. The handlers cover lock/unlock, a region balance query, transaction confirmation,
 * file upload and transfer. Four of them carry @IpWhitelist and build a fixed SysUser on every
 * call. Transfer instead resolves the user from the request. Every handler catches any exception,
 * logs it and returns a failure BaseResponse, so errors reach the caller in the response body and
 * never as a thrown exception.
 */
package com.garralin.zbph.api.action.zbph;

import com.garralin.base.dto.BaseObjectResponse;
import com.garralin.base.dto.BaseResponse;
import com.garralin.zbph.api.annotation.IpWhitelist;
import com.garralin.zbph.biz.domain.zbjy.Zbjy;
import com.garralin.zbph.biz.dto.zbjy.ZbjyConfirmRequest;
import com.garralin.zbph.biz.dto.zbjy.ZbjyDTO;
import com.garralin.zbph.biz.dto.zbjy.ZbjyLockUnlockRequest;
import com.garralin.zbph.biz.dto.zbjy.ZbjyLockUnlockResponse;
import com.garralin.zbph.biz.dto.zbjy.ZbjyTransferRequest;
import com.garralin.zbph.biz.dto.zbjy.ZbjyTransferResponse;
import com.garralin.zbph.biz.dto.zbjy.ZbjyZbkgltjDTO;
import com.garralin.zbph.biz.service.zbtj.jy.ZbjyManageService;
import com.garralin.zbph.biz.service.zbtj.jy.ZbjyService;
import com.garralin.zbph.biz.supoort.SysUserUtil;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.PropertySource;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 指标交易管理处理器
 *
 */
@PropertySource("classpath:application-project.properties")
@RestController
@RequestMapping("/zbph/zbjy")
public class ZBTJZbjyAction  extends BaseXmxxController<Zbjy, ZbjyService, ZbjyDTO, ZbjyManageService> {
    /**
     * Class-level logger; each handler logs failures here together with the stack trace.
     */
    private static final Logger log = LoggerFactory.getLogger(ZBTJZbjyAction.class);


    /**
     * Spring injects both services through this constructor and passes them to the parent, which
     * supplies the managerService member used by every handler below.
     */
    public ZBTJZbjyAction(ZbjyService xmxxService, ZbjyManageService managerService) {
        super(xmxxService, managerService);
    }


    /**
     * Lock/unlock endpoint: it builds the fixed system user, calls processLockOrUnlock and returns
     * the ZbjyLockUnlockResponse as the data of a BaseObjectResponse.
     */
    @IpWhitelist
    @PostMapping(value = "/lockOrUnlock.do")
    public BaseResponse lockOrUnlock( HttpServletRequest request,@RequestBody ZbjyLockUnlockRequest lockUnlockRequest) {

        // The value logged under the zbgm label is the request's gdsl field.
        log.info("接收到锁定/解锁请求: operType={}, xzqdm={}, zbgm={}",
                lockUnlockRequest.getOperType(), lockUnlockRequest.getXzqdm(), lockUnlockRequest.getGdsl());

        try {
            // The user passed downstream is built from constants rather than taken from the
            // request, so every lock/unlock is attributed to the same id, username and region
            // code.
            SysUser sysUser = new SysUser();
            sysUser.setId("SYSTEM_USER_ZBJY"); // 需要根据实际情况设置
            sysUser.setUsername("zbjy_system");
            sysUser.setAlisname("指标交易系统用户");
            sysUser.setXzqdm("500000"); // 根据实际情况设置
            sysUser.setFullXzqmc("重庆市"); // 根据实际情况设置

            ZbjyLockUnlockResponse response = managerService.processLockOrUnlock(lockUnlockRequest, sysUser);
            BaseObjectResponse baseResponse = new BaseObjectResponse();
            baseResponse.setData(response);
            return baseResponse;
        } catch (Exception e) {
            // Only the exception message goes back to the caller; the stack trace stays in the
            // log.
            log.error("锁定/解锁操作失败", e);
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
    }


    /**
     * 查询行政区指剩
     */
    @IpWhitelist
    @RequestMapping(value = "/queryXzqzb.json",
            method = {RequestMethod.GET,RequestMethod.POST},
            produces =
                    "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse queryXzqzb(@RequestParam(value="xzqdm", required = true, defaultValue = "") String xzqdm,
                                   @RequestParam(value="zblx", required = true, defaultValue = "") String zblx){
        // A defaultValue is given, so Spring treats xzqdm and zblx as optional despite required =
        // true, and an absent parameter reaches findXzqZB as an empty string rather than being
        // rejected.
        try {
            ZbjyZbkgltjDTO zbjyZbkgltjDTO = managerService.findXzqZB(xzqdm,zblx);
            BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
            baseObjectResponse.setData(zbjyZbkgltjDTO);
            return baseObjectResponse;
        }catch (Exception ex){
            log.error("/zbph/zbk/queryXzqzb.json", ex);
            // Unlike the other handlers, this one passes the exception object itself to
            // buildFailuaResponse instead of its message.
            return BaseObjectResponse.buildFailuaResponse(ex);
        }
    }


    /**
     * 接收成交确认书
     * @param request HTTP请求
     * @param confirmRequest 成交确认书请求
     * @return 操作结果
     */
    @IpWhitelist
    @PostMapping(value = "/jytz/receiveConfirm.do")
    public BaseResponse receiveConfirm(HttpServletRequest request, @RequestBody ZbjyConfirmRequest confirmRequest) {

        // The whole request object is logged through its toString.
        log.info("接收到成交确认书: {}", confirmRequest);

        try{
            // 构造指标交易系统用户
            SysUser sysUser = new SysUser();
            // Same fixed system user as in lockOrUnlock, so confirmations are recorded under that
            // identity.
            sysUser.setId("SYSTEM_USER_ZBJY"); // 需要根据实际情况设置
            sysUser.setUsername("zbjy_system");
            sysUser.setAlisname("指标交易系统用户");
            sysUser.setXzqdm("500000"); // 根据实际情况设置
            sysUser.setFullXzqmc("重庆市"); // 根据实际情况设置

            // 处理成交确认书
            String jyid = managerService.processReceiveConfirm(confirmRequest, sysUser);

            // 返回成功响应
            BaseObjectResponse response = new BaseObjectResponse();
            // The id returned by processReceiveConfirm becomes the response data as a plain
            // string.
            response.setData(jyid);
            return response;

        } catch (Exception e) {
            log.error("接收成交确认书失败", e);
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
    }

    /**
     * 指标划转
     * @param request HTTP请求
     * @param transferRequest 划转请求
     * @return 划转结果
     */
    @PostMapping(value = "/jytz/transfer.do")
    public BaseResponse transfer(HttpServletRequest request, @RequestBody ZbjyTransferRequest transferRequest) {

        try {
            // The only handler here that takes the operator from the request and has no
            // @IpWhitelist, so the transfer runs as the resolved user rather than the fixed system
            // user.
            SysUser sysUser = SysUserUtil.getSysUser(request);
            ZbjyTransferResponse result = managerService.processTransfer(transferRequest, sysUser);
            BaseObjectResponse response = new BaseObjectResponse();
            response.setData(result);
            return response;
        } catch (Exception e) {
            log.error("划转操作失败", e);
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
    }

    /**
     * 接收文件
     * @param request HTTP请求
     * @param file 上传的文件
     * @param cjqrsbh 关联的成交确认书编号
     * @param fjlx 附件类型
     * @param fjmc 文件名称
     * @param bz 备注
     * @return 操作结果
     */
    @IpWhitelist
    @PostMapping(value = "/jytz/receiveFile.do")
    public BaseResponse receiveFile(HttpServletRequest request,
                                    @RequestParam(name="file") MultipartFile file,
                                    @RequestParam(value = "cjqrsbh") String cjqrsbh,
                                    @RequestParam(value = "fjlx") String fjlx,
                                    @RequestParam(value = "fjmc", required = false) String fjmc,
                                    @RequestParam(value = "bz", required = false) String bz) {

        // The file content is not logged, only the confirmation number, attachment type and name.
        log.info("接收到文件上传请求: cjqrsbh={}, fjlx={}, fjmc={}", cjqrsbh, fjlx, fjmc);

        try {
            // 构造指标交易系统用户
            SysUser sysUser = new SysUser();
            // The same constant user again; the upload is tied to cjqrsbh, while fjmc and bz may
            // be null since they are optional.
            sysUser.setId("SYSTEM_USER_ZBJY"); // 需要根据实际情况设置
            sysUser.setUsername("zbjy_system");
            sysUser.setAlisname("指标交易系统用户");
            sysUser.setXzqdm("500000"); // 根据实际情况设置
            sysUser.setFullXzqmc("重庆市"); // 根据实际情况设置

            // 处理文件上传
            String fileId = managerService.processReceiveFile(file, cjqrsbh, fjlx, fjmc, bz, sysUser);

            // 返回成功响应
            BaseObjectResponse response = new BaseObjectResponse();
            // The result is wrapped in a map so the caller gets both the fileId returned by
            // processReceiveFile and a fixed success message.
            Map<String, Object> data = new HashMap<>();
            data.put("fileId", fileId);
            data.put("message", "文件上传成功");
            response.setData(data);
            return response;

        } catch (Exception e) {
            log.error("文件上传失败", e);
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
    }

}
