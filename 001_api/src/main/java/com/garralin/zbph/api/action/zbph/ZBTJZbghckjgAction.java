/*
 * Endpoints for Zbghckjg records under /zbph/zbjz/ghckjg that audit a record or unhook it. Each
 * resolves the SysUser from the request before delegating to ZbghckjgManageService. Only unhook
 * first requests the lock keyed by the default record's lsh type plus the id; audit runs without
 * it. Exceptions are logged under the endpoint path and turned into a failure response.
 */
package com.garralin.zbph.api.action.zbph;

import com.garralin.base.dto.BaseResponse;
import com.garralin.zbph.biz.annotation.RequireAuth;
import com.garralin.zbph.biz.domain.zbjz.Zbghckjg;
import com.garralin.zbph.biz.dto.zbjz.ZbghckjgDTO;
import com.garralin.zbph.biz.service.zbjz.ghckjg.ZbghckjgManageService;
import com.garralin.zbph.biz.service.zbjz.ghckjg.ZbghckjgService;
import com.garralin.zbph.biz.supoort.SysUserUtil;
import com.garralin.zbph.sys.domain.SysUser;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@PropertySource(value = { "classpath:application-project.properties" })
@Controller
@RequestMapping({"/zbph/zbjz/ghckjg"})
public class ZBTJZbghckjgAction extends BaseXmxxController<Zbghckjg, ZbghckjgService, ZbghckjgDTO, ZbghckjgManageService> {
    private static final Logger log = LoggerFactory.getLogger(ZBTJZbghckjgAction.class);

    public ZBTJZbghckjgAction(ZbghckjgService xmxxService,
                            ZbghckjgManageService managerService) {
        super(xmxxService, managerService);
    }

    @RequireAuth
    @RequestMapping(value = "/audit.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse audit(@RequestParam("id") String id, @RequestParam("shzt") String shzt,
                                  @RequestParam(value = "shyj",required = false) String shyj,
                                  HttpServletRequest request) {
        try {
            SysUser user = SysUserUtil.getSysUser(request);
            if (user == null)
                return BaseResponse.buildFailuaResponse("获取用户信息失败！");
            this.managerService.audit(id, shzt, shyj, user);
            return BaseResponse.buildSuccessResponse(null);
        } catch (Exception e) {
            this.log.error("/zbph/zbjz/ghckjg/audit.do", e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }


    @RequireAuth
    @RequestMapping(value = "/unhook.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse unhook(@RequestParam("id") String id,HttpServletRequest request) {
        try {
            // As in the other controllers, the lock is requested before the user check, so a
            // request with no resolvable user still requests it.
            this.lockUtil.getLock(this.service.getDefault().getLshType() + id);
            SysUser user = SysUserUtil.getSysUser(request);
            if (user == null)
                return BaseResponse.buildFailuaResponse("获取用户信息失败！");
            // Unhooking takes no state value; the manage service gets only the id and the acting
            // user, and success carries no data.
            this.managerService.unhook(id, user);
            return BaseResponse.buildSuccessResponse(null);
        } catch (Exception e) {
            this.log.error("/zbph/zbjz/ghckjg/unhook.do", e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }
}
