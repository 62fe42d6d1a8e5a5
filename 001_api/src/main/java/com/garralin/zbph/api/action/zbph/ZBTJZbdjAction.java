/*
 * HTTP endpoints for Zbdj records under /zbph/zbtj/zbdj, built on BaseXmxxController, which
 * supplies the service, managerService and lockUtil fields used here. State changes and batch
 * freezes first request a lock keyed by the default record's lsh type plus each id. They then
 * resolve the SysUser from the request and hand the work to ZbdjManageService. ZbdjMx detail rows
 * are read through a separately injected ZbdjMxService, both for a per-document statistics map and
 * for paged listing. Every endpoint catches any exception, logs it under its own path and returns
 * a failure response instead of propagating it.
 */
package com.garralin.zbph.api.action.zbph;

import com.garralin.base.dto.BaseObjectResponse;
import com.garralin.base.dto.BaseResponse;
import com.garralin.base.dto.EasyUIResponse;
import com.garralin.zbph.biz.annotation.RequireAuth;
import com.garralin.zbph.biz.domain.zbtj.Zbdj;
import com.garralin.zbph.biz.domain.zbtj.ZbdjMx;
import com.garralin.zbph.biz.dto.zbtj.ZbtjZbdjDTO;
import com.garralin.zbph.biz.service.zbtj.dj.ZbdjManageService;
import com.garralin.zbph.biz.service.zbtj.dj.ZbdjMxService;
import com.garralin.zbph.biz.service.zbtj.dj.ZbdjService;
import com.garralin.zbph.biz.supoort.StringUtils;
import com.garralin.zbph.biz.supoort.SysUserUtil;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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
@RequestMapping({"/zbph/zbtj/zbdj"})
public class ZBTJZbdjAction extends BaseXmxxController<Zbdj, ZbdjService, ZbtjZbdjDTO, ZbdjManageService> {
    private static final Logger log = LoggerFactory.getLogger(ZBTJZbdjAction.class);

    // Detail-row service used by getStaticNum and listMxPage; header-level work goes through the
    // inherited service and managerService.
    @Autowired
    private ZbdjMxService zbdjMxService;

    public ZBTJZbdjAction(ZbdjService xmxxService,
                          ZbdjManageService managerService) {
        super(xmxxService, managerService);

    }

    @RequireAuth
    @RequestMapping(value = {"/changeState.do"}, method = RequestMethod.POST, produces = "application/json;charset=UTF-8"
    )
    @ResponseBody
    public BaseResponse changeState(HttpServletRequest request, String id, String state,
                                    @RequestParam(value = "jdbz", required = false) String jdbz) {
        try {
            // The lock is requested before the user lookup, so it is requested even when the call
            // then fails for a missing user. The key is the default record's lsh type concatenated
            // with the id, so a null id gives a key ending in "null".
            lockUtil.getLock(service.getDefault().getLshType() + id);
            SysUser user = SysUserUtil.getSysUser(request);
            if(user == null)
                return BaseObjectResponse.buildFailuaResponse("获取用户信息失败！");
            // A blank id skips the state change but still returns success, and state is passed on
            // unchecked.
            if (StringUtils.isNotBlank(id)) {
                managerService.changeState(id, state, user, jdbz);
            }
            return BaseObjectResponse.buildSuccessResponse();
        } catch (Exception e) {
            log.error("/zbph/zbtj/zbdj/changeState.do", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    @RequireAuth
    @RequestMapping(value = {"/batchFreeze.do"}, method = RequestMethod.POST, produces = "application/json;charset=UTF-8"
    )
    @ResponseBody
    public BaseResponse batchFreeze(HttpServletRequest request, String id) {
        try {
            // id holds a comma-separated list of ids; each one is locked before freezing
            List<String> ids = Arrays.stream(id.split(",")).collect(Collectors.toList());
            // All locks are requested before any freezing, in the order the ids appear: "a,b"
            // requests prefix+"a" and then prefix+"b". split keeps empty pieces between commas, so
            // "a,,b" also locks prefix+"" and passes that empty id on to batchFreeze.
            ids.forEach(f ->lockUtil.getLock(service.getDefault().getLshType() + f));
            SysUser user = SysUserUtil.getSysUser(request);
            if(user == null)
                return BaseObjectResponse.buildFailuaResponse("获取用户信息失败！");
            // This check runs after splitting, so it only decides whether the already-split list
            // reaches batchFreeze. An id of "" splits to one empty string, which is locked but not
            // frozen.
            if (StringUtils.isNotBlank(id)) {
                managerService.batchFreeze(ids, user);
            }
            return BaseObjectResponse.buildSuccessResponse();
        } catch (Exception e) {
            log.error("/zbph/zbtj/zbdj/batchFreeze.do", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    @RequireAuth
    @RequestMapping(
            value = {"/getStaticNum.json"},
            method = RequestMethod.GET,
            produces = "application/json;charset=UTF-8"
    )
    @ResponseBody
    public BaseResponse getStaticNum(HttpServletRequest request, String djid) {

        try {
            Map<String, Double> num = null;
            if (StringUtils.isNotBlank(djid)) {
                num = zbdjMxService.getStatic(djid);
            }
            BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
            baseObjectResponse.setData(num);
            return baseObjectResponse;
        } catch (Exception e) {
            log.error("/zbph/zbtj/zbdj/getStaticNum.json", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    @RequireAuth
    @RequestMapping(
            value = {"/listMxPage.json"},
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8"
    )
    @ResponseBody
    public BaseResponse listMxPage(HttpServletRequest request, @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam, @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam, @RequestParam(value = "page", required = false, defaultValue = "1") int page, @RequestParam(value = "rows", required = false, defaultValue = "10") int rows) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            Page<ZbdjMx> pages = this.zbdjMxService.queryByFilter(filterParam, sortParam, page, rows);
            response.setTotal(pages.getTotalElements());
            response.setRows(pages.getContent());
            return response;
        } catch (Exception ex) {
            log.error("/zbph/zbtj/zbdj/listMxPage.json", ex);
            return EasyUIResponse.buildFailuaResponse(ex);
        }
    }
}
