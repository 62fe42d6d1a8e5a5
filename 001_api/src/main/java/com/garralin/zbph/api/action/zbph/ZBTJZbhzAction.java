/*
 * Endpoints for Zbhz records under /zbph/zbtj/zbhz. changeState requests the lock keyed by the
 * default record's lsh type plus the id, resolves the SysUser, and passes the id, target state and
 * user to ZbhzManageService. listMxPage reads ZbhzMx detail rows in pages through a separately
 * injected ZbhzMxService. Both log any exception under their own path and answer with a failure
 * response.
 */
package com.garralin.zbph.api.action.zbph;

import com.garralin.base.dto.BaseObjectResponse;
import com.garralin.base.dto.BaseResponse;
import com.garralin.base.dto.EasyUIResponse;
import com.garralin.zbph.biz.annotation.RequireAuth;
import com.garralin.zbph.biz.domain.zbtj.Zbhz;
import com.garralin.zbph.biz.domain.zbtj.ZbhzMx;
import com.garralin.zbph.biz.dto.zbtj.ZbtjZbhzDTO;
import com.garralin.zbph.biz.service.zbtj.dj.ZbhzMxService;
import com.garralin.zbph.biz.service.zbtj.hz.ZbhzManageService;
import com.garralin.zbph.biz.service.zbtj.hz.ZbhzService;
import com.garralin.zbph.biz.supoort.StringUtils;
import com.garralin.zbph.biz.supoort.SysUserUtil;
import com.garralin.zbph.sys.domain.SysUser;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.PropertySource;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@PropertySource(value = { "classpath:application-project.properties" })
@Controller
@RequestMapping({"/zbph/zbtj/zbhz"})
public class ZBTJZbhzAction extends BaseXmxxController<Zbhz, ZbhzService, ZbtjZbhzDTO, ZbhzManageService> {
    private static final Logger log = LoggerFactory.getLogger(ZBTJZbhzAction.class);

    // Detail-row service used only by listMxPage; it comes from the zbtj.dj service package rather
    // than zbtj.hz.
    @Autowired
    private ZbhzMxService zbhzMxService;

    public ZBTJZbhzAction(ZbhzService xmxxService,
                          ZbhzManageService managerService) {
        super(xmxxService, managerService);

    }
    @RequireAuth
    @RequestMapping(value = {"/changeState.do"}, method = RequestMethod.POST, produces = "application/json;charset=UTF-8"
    )
    @ResponseBody
    public BaseResponse changeState(HttpServletRequest request, String id, String state) {
        try {
            // The lock is requested before the user check. The key is the lsh type concatenated
            // with the id, so a null id yields a key ending in "null".
            lockUtil.getLock(service.getDefault().getLshType() + id);
            SysUser user = SysUserUtil.getSysUser(request);
            if(user == null)
                return BaseObjectResponse.buildFailuaResponse("获取用户信息失败！");
            // A blank id skips the change yet still reports success, and state is passed on
            // unchecked, possibly null.
            if (StringUtils.isNotBlank(id)) {
                managerService.changeState(id, state, user);
            }
            return BaseObjectResponse.buildSuccessResponse();
        } catch (Exception e) {
            log.error("/zbph/zbtj/zbhz/changeState.do", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    @RequestMapping(
            value = {"/listMxPage.json"},
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8"
    )
    @ResponseBody
    public BaseResponse listMxPage(HttpServletRequest request, @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam, @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam, @RequestParam(value = "page", required = false, defaultValue = "1") int page, @RequestParam(value = "rows", required = false, defaultValue = "10") int rows) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // The filter and sort strings are forwarded unparsed. Any exception queryByFilter
            // throws lands in the catch below and becomes an EasyUI failure response.
            Page<ZbhzMx> pages = this.zbhzMxService.queryByFilter(filterParam, sortParam, page, rows);
            response.setTotal(pages.getTotalElements());
            response.setRows(pages.getContent());
            return response;
        } catch (Exception ex) {
            log.error("/zbph/zbtj/zbhz/listMxPage.json", ex);
            return EasyUIResponse.buildFailuaResponse(ex);
        }
    }
}
