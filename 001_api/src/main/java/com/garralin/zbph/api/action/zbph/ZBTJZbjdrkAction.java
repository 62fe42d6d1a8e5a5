/*
 * Zbjdrk controller under /zbph/zbjz/jdrk that adds one endpoint recording input values for a
 * record. It requests the lock keyed by lsh type plus id, resolves the SysUser from the request,
 * and passes the id, three numeric values and the user to ZbjdrkManageService.doInput. The lsh
 * string that doInput returns is sent back as the success data.
 */
package com.garralin.zbph.api.action.zbph;

import com.garralin.base.dto.BaseResponse;
import com.garralin.zbph.biz.annotation.RequireAuth;
import com.garralin.zbph.biz.domain.zbjz.Zbjdrk;
import com.garralin.zbph.biz.dto.zbjz.ZbjdrkDTO;
import com.garralin.zbph.biz.service.zbjz.jdrk.ZbjdrkManageService;
import com.garralin.zbph.biz.service.zbjz.jdrk.ZbjdrkService;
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
@RequestMapping({"/zbph/zbjz/jdrk"})
public class ZBTJZbjdrkAction extends BaseXmxxController<Zbjdrk, ZbjdrkService, ZbjdrkDTO, ZbjdrkManageService> {
    private static final Logger log = LoggerFactory.getLogger(ZBTJZbjdrkAction.class);


    public ZBTJZbjdrkAction(ZbjdrkService xmxxService,
                              ZbjdrkManageService managerService) {
        super(xmxxService, managerService);
    }

    @RequireAuth
    @RequestMapping(value = "/unfreezeInput.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse unfreezeInput(@RequestParam("id") String id, @RequestParam("zbgm") double zbgm,
                         @RequestParam("stgm") double stgm, @RequestParam("lscn") double lscn,
                         HttpServletRequest request) {
        try {
            this.lockUtil.getLock(this.service.getDefault().getLshType() + id);
            SysUser user = SysUserUtil.getSysUser(request);
            if (user == null)
                return BaseResponse.buildFailuaResponse("获取用户信息失败！");
            // Whatever lsh doInput returns, including null, becomes the response data unchanged.
            String lsh = this.managerService.doInput(id,zbgm, stgm, lscn, user);
            return BaseResponse.buildSuccessResponse(lsh);
        } catch (Exception e) {
            this.log.error("/zbph/zbjz/jdrk/unfreezeInput.do", e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }
}
