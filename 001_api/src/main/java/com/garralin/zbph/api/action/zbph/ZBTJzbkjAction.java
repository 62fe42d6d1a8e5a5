/*
 * Handles indicator deduction records under /zbph/zbtj/zbkj with two POST endpoints guarded by
 * @RequireAuth. Each endpoint takes a JSON list of ZbkkjDTO, calls managerService.lock on every
 * item and then passes the whole list with the current SysUser to a batch save or a batch revert.
 * The class uses @Controller rather than @RestController, so each JSON method needs @ResponseBody.
 * Any exception is logged and returned as a failure response.
 */
package com.garralin.zbph.api.action.zbph;

import com.garralin.base.dto.BaseObjectResponse;
import com.garralin.base.dto.BaseResponse;
import com.garralin.zbph.biz.annotation.RequireAuth;
import com.garralin.zbph.biz.domain.zbkkj.ZbkkjXmxx;
import com.garralin.zbph.biz.dto.zbkkj.ZbkkjDTO;
import com.garralin.zbph.biz.service.zbtj.kj.ZbkkjManagerService;
import com.garralin.zbph.biz.service.zbtj.kj.ZbkkjXmxxService;
import com.garralin.zbph.biz.supoort.SysUserUtil;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 指标扣减管理Action类
 *
 */
@Controller
@RequestMapping("/zbph/zbtj/zbkj")
public class ZBTJzbkjAction  extends BaseXmxxController<ZbkkjXmxx, ZbkkjXmxxService, ZbkkjDTO, ZbkkjManagerService> {

    /**
     * Logger for failures of the two batch endpoints.
     */
    private static final Logger log = LoggerFactory.getLogger(ZBTJzbkjAction.class);


    /**
     * Constructor injection; the parent supplies the managerService used by the handlers.
     */
    public ZBTJzbkjAction(ZbkkjXmxxService xmxxService, ZbkkjManagerService managerService) {
        super(xmxxService, managerService);
    }

    /**
     * 首次批量保存并调用扣减
     */
    @RequireAuth
    @RequestMapping(value = "/batchSaveOrUpdate.do",
            method = RequestMethod.POST,
            produces =
                    "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse batchSaveOrUpdate(HttpServletRequest request, @RequestBody List<ZbkkjDTO> zbkkjDTOs) {
        try {
            // Items are locked one by one before the batch call; if lock throws for one item, the
            // rest are not locked, bacthSaveOrUpdate is never reached and the error comes back as
            // a failure response.
            zbkkjDTOs.forEach(f -> managerService.lock(f));
            SysUser user = SysUserUtil.getSysUser(request);
            managerService.bacthSaveOrUpdate(zbkkjDTOs,user);
            // The success body carries a fixed message, not the saved records.
            return BaseObjectResponse.buildSuccessResponse("扣减成功");
        } catch (Exception e) {
            log.error("/zbph/zbkkj/batchSaveOrUpdate.do", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }


    /**
     * 退回，回退到扣减时
     */
    @RequireAuth
    @RequestMapping(value = "/revert.do",
            method = RequestMethod.POST,
            produces =
                    "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse revert(HttpServletRequest request, @RequestBody List<ZbkkjDTO> zbkkjDTOs) {
        try {
            // Here the user is resolved before any locking, the reverse of batchSaveOrUpdate, so
            // if getSysUser throws, no lock call is made.
            SysUser user = SysUserUtil.getSysUser(request);
            zbkkjDTOs.forEach(f -> managerService.lock(f));
            // batchRevert receives the same list just locked item by item, together with the user.
            managerService.batchRevert(zbkkjDTOs,user);
            return BaseObjectResponse.buildSuccessResponse();
        } catch (Exception e) {
            log.error("/zbph/zbkkj/revert.do", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }


}
