/*
 * Adds 指标填报 endpoints, for one record and for several, to the endpoints inherited from
 * BaseXmxxController for Zbcndx records. Before calling the manage service, each handler takes a
 * lock per record id through the inherited lockUtil. The lock key prefix is the lsh type of the
 * default entity that the inherited service returns. The user is then read from the request. A
 * missing user ends the request with a failure message, and a blank id skips the service call but
 * still returns success. Exceptions are logged and returned as failure responses.
 */
package com.garralin.zbph.api.action.zbph;

import com.garralin.base.dto.BaseObjectResponse;
import com.garralin.base.dto.BaseResponse;
import com.garralin.zbph.biz.annotation.RequireAuth;
import com.garralin.zbph.biz.domain.zbjz.Zbcndx;
import com.garralin.zbph.biz.dto.zbjz.ZbtjZbcndxDTO;
import com.garralin.zbph.biz.service.zbjz.cndx.ZbcndxManageService;
import com.garralin.zbph.biz.service.zbjz.cndx.ZbcndxService;
import com.garralin.zbph.biz.supoort.StringUtils;
import com.garralin.zbph.biz.supoort.SysUserUtil;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Loads application-project.properties into the Spring environment.
 */
@PropertySource("classpath:application-project.properties")
@Controller
@RequestMapping("/zbph/zbjz/zbcndx")
public class ZBTJZbcndxAction extends BaseXmxxController<Zbcndx, ZbcndxService, ZbtjZbcndxDTO, ZbcndxManageService> {

    /**
     * Logger for the two fulfil handlers.
     */
    private static final Logger log= LoggerFactory.getLogger(ZBTJZbcndxAction.class);

    /**
     * The base controller keeps both services; service and managerService below are its fields.
     */
    public ZBTJZbcndxAction(ZbcndxService xmxxService, ZbcndxManageService managerService) {
        super(xmxxService, managerService);
    }

    /**
     * 指标填报
     * @param request
     * @param id
     * @param zblx
     * @return
     */
    @RequireAuth
    @RequestMapping(value = {"/fulfill.do"}, method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse fulfill(HttpServletRequest request, String id, String zblx){
        try {
            // The key is the default entity's lsh type followed by the id, so the same prefix is
            // shared with any other code that builds keys this way. The lock is taken before the
            // user and blank-id checks, so even a request that is later rejected takes it.
            lockUtil.getLock(service.getDefault().getLshType()+id);

            SysUser user= SysUserUtil.getSysUser(request);
            // Without a user no fulfilment is attempted and a fixed failure message is returned.
            if(user==null){
                return BaseObjectResponse.buildFailuaResponse("获取用户信息失败！");
            }

            // A blank id still ends in a success response, with no service call.
            if(StringUtils.isNotBlank(id)) {
                managerService.fulfill(id, zblx,user);
            }
            return BaseObjectResponse.buildSuccessResponse();
        } catch (Exception e){
            log.error("/zbph/zbjz/zbcndx/fulfill.do",e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 批量指标填报
     * @param request
     * @param id 逗号分隔的多个id
     * @param zblx
     * @return
     */
    @RequireAuth
    @RequestMapping(value = {"/batchFulfill.do"}, method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse batchFulfill(HttpServletRequest request, String id, String zblx){
        try {
            // The ids come from splitting on commas: "a,b" gives ["a","b"]. A null id throws here,
            // and the catch turns it into a failure response.
            List<String> ids= Arrays.stream(id.split(",")).collect(Collectors.toList());
            // One lock per id, taken in the order given, so a request with "a,b" takes prefix+"a"
            // and then prefix+"b".
            ids.forEach(f->lockUtil.getLock(service.getDefault().getLshType()+f));

            SysUser user= SysUserUtil.getSysUser(request);
            if(user==null){
                return BaseObjectResponse.buildFailuaResponse("获取用户信息失败！");
            }

            // The blank check tests the raw string, not the list. An empty id splits into one
            // empty element, which is locked above but never reaches the service.
            if(StringUtils.isNotBlank(id)) {
                managerService.batchFulfill(ids, zblx,user);
            }
            return BaseObjectResponse.buildSuccessResponse();
        } catch (Exception e){
            log.error("/zbph/zbjz/zbcndx/batchFulfill.do",e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }
}
