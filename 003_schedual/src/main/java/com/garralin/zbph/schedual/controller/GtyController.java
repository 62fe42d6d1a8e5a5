/*
 * Exposes an HTTP endpoint under /gty, reachable by GET or POST, that passes three required
 * request parameters to BusinessVerifyService.syncTb and wraps the outcome in a BaseResponse. The
 * response is a success when the call returns and a failure response built from the exception when
 * it throws.
 */
package com.garralin.zbph.schedual.controller;

import com.garralin.base.dto.BaseResponse;
import com.garralin.zbph.schedual.service.BusinessVerifyService;

import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 给图斑外业成果暴露接口
 */
@RestController
@RequestMapping("/gty")
public class GtyController {

    private static final Logger log = LoggerFactory.getLogger(GtyController.class);

    @Autowired
    private BusinessVerifyService businessVerifyService;

    @ApiOperation(value = "图斑外业成果同步")
    @RequestMapping(value = "/syncTb", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse syncTb(@RequestParam(value = "bsm", required = true) String bsm,
                                         @RequestParam(value = "dkid", required = true) String dkid,
                                         @RequestParam(value = "xmjd", required = true) String xmjd) {
        BaseResponse response = new BaseResponse();
        try{
            businessVerifyService.syncTb(bsm, dkid, xmjd);
            response = BaseResponse.buildSuccessResponse();
        }catch(Exception e){
            // Any Exception from the service is logged and turned into a failure response, so the
            // caller gets a BaseResponse body instead of the exception leaving this method.
            log.error("syncTb", e);
            response = BaseResponse.buildFailuaResponse(e);
        }
        return response;
    }
}
