/*
 * Exposes one endpoint under /dcyun. It passes the raw request and the required xmid and xmjd
 * parameters to DcyService.noticeZbphSyncResult and returns that DcyBaseResponse unchanged as the
 * body.
 */
package com.garralin.zbph.api.action.zbph;

import com.garralin.zbph.biz.dto.dcy.DcyBaseResponse;
import com.garralin.zbph.biz.service.dcy.DcyService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/dcyun")
public class DcyAction {

    @Autowired
    private DcyService dcyService;

    /**
     * No method restriction is set, so any HTTP method reaches this handler; Spring rejects the
     * request before the call if xmid or xmjd is missing.
     */
    @RequestMapping(value = "/noticeZbphSyncResult")
    @ResponseBody
    public DcyBaseResponse noticeZbphSyncResult(HttpServletRequest request,
                                              @RequestParam(name = "xmid") String xmid,
                                              @RequestParam(name = "xmjd") String xmjd) {
        return dcyService.noticeZbphSyncResult(request, xmid, xmjd);
    }
}
