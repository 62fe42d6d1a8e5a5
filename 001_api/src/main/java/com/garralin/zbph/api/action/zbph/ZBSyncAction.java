/*
 * Spring MVC controller that exposes HTTP endpoints under /zbph/zbsync (GET or POST) for syncing
 * quota data between this system and a remote ministry-level interface. Most handlers fill in
 * missing region and year parameters from configuration, call one ZbsyncService method and wrap
 * its result as the data of a BaseObjectResponse. Several handlers first load ZBKOperateDetail
 * rows with sync flag "0", dated before the request time and matching the given region, from the
 * repository, then pass that list to the service. The history and carry-over endpoints fetch a
 * JSON result and then persist it through ZbrkService before returning it. The paging and delete
 * endpoints for BjjkqqjlSyncDetail records catch exceptions and report them through a FAILURE
 * status.
 */
package com.garralin.zbph.api.action.zbph;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.base.dto.BaseObjectResponse;
import com.garralin.base.dto.BaseResponse;
import com.garralin.base.dto.EasyUIResponse;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKInputType;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKOutputType;
import com.garralin.zbph.biz.dao.zbkmanager.ZBKOperateDetailRepository;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOperateDetail;
import com.garralin.zbph.biz.domain.zbsync.BjjkqqjlSyncDetail;
import com.garralin.zbph.biz.service.zbsync.BjjkqqjlSyncService;
import com.garralin.zbph.biz.service.zbsync.UsermanageService;
import com.garralin.zbph.biz.service.zbsync.ZbrkService;
import com.garralin.zbph.biz.service.zbsync.ZbsyncService;
import com.google.common.collect.Lists;

import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @Description 指标保配管理同步规划管理系统
 **/
@Controller
@RequestMapping(value = "/zbph/zbsync")
public class ZBSyncAction {

    /**
     * Used only by cxggZbgxByXzqdm, to log the operate details it is about to unhook.
     */
    private static final Logger log = LoggerFactory.getLogger(ZBSyncAction.class);

    @Autowired
    private ZbsyncService zbsyncService;
    @Autowired
    private ZbrkService zbrkService;
    @Autowired
    private BjjkqqjlSyncService bjjkqqjlSyncService;
    @Autowired
    private UsermanageService usermanageService;
    /**
     * Queried directly by the controller to collect the operate details that the upload and unhook
     * endpoints hand to ZbsyncService.
     */
    @Autowired
    private ZBKOperateDetailRepository zbkOperateDetailRepository;

    /**
     * Year used whenever a request omits zbnd or sends a blank one; unlike enableLogin, this
     * placeholder has no inline fallback value.
     */
    @Value("${project.zbsync.nonSync.zbnd}")
    protected String defaultZbnd;
    /**
     * Region code used whenever a request omits xzqdm or sends a blank one. The operate-detail
     * query endpoints do not use it and pass xzqdm through unchanged.
     */
    @Value("${project.zbsync.nonSync.xzqdm}")
    protected String defaultXzqdm;
    /**
     * The ":false" suffix makes the login endpoint disabled when the property is absent, so the
     * unboxing in login never sees null from a missing key.
     */
    @Value("${project.zbsync.enableLogin:false}")
    protected Boolean enableLogin;

    @ApiOperation(value = "5.1.1.获取用户验证信息")
    @RequestMapping(value = "/login", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse login() {
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        // When disabled, the response still carries normal status and holds a fixed notice string
        // as data instead of the service result.
        if (enableLogin) {
            baseObjectResponse.setData(usermanageService.login());
        } else {
            baseObjectResponse.setData("获取部接口用户信息接口未开放:请联系管理员");
        }
        return baseObjectResponse;
    }

    @ApiOperation(value = "5.1.2.修改用户信息")
    @RequestMapping(value = "/updateUserInfo", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse updateUserInfo(@RequestParam(value = "phone", required = true) String phone,
                                       @RequestParam(value = "email", required = true) String email) {
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        // Both parameters are required, so Spring rejects a request missing either one before this
        // method runs; empty values are still passed through.
        baseObjectResponse.setData(usermanageService.updateUserInfo(phone, email));
        return baseObjectResponse;
    }

    @ApiOperation(value = "5.1.3.修改用户密码")
    @RequestMapping(value = "/updatePwd.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse updatePwd(@RequestParam(value = "oldpwd", required = true) String oldpwd,
                                  @RequestParam(value = "newpwd", required = true) String newpwd) {
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        // The old and new passwords go to the service unchanged; the check and reset happen there.
        baseObjectResponse.setData(usermanageService.resetPassword(oldpwd, newpwd));
        return baseObjectResponse;
    }

    @ApiOperation(value = "5.2.1获取指标上限")
    @RequestMapping(value = "/getZbsx.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getZbsx(@RequestParam(value = "xzqdm", required = false) String xzqdm, @RequestParam(value = "zbnd", required = false) String zbnd) {
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        // StrUtil.isBlank treats null, "" and whitespace-only strings as blank. For example,
        // xzqdm=" " with zbnd=2023 calls getZbsx(defaultXzqdm, "2023").
        baseObjectResponse.setData(zbsyncService.getZbsx(StrUtil.isBlank(xzqdm)?defaultXzqdm:xzqdm, StrUtil.isBlank(zbnd)?defaultZbnd:zbnd));
        return baseObjectResponse;
    }

    @ApiOperation(value = "5.2.2市县指标上限上传")
    @RequestMapping(value = "/uploadSxzbsx.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse uploadSxzbsx(@RequestParam(value = "xzqdm", required = false) String xzqdm, @RequestParam(value = "zbnd", required = false) String zbnd) {
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        // Uses the same blank-to-default substitution as getZbsx for both parameters.
        baseObjectResponse.setData(zbsyncService.uploadSxzbsx(StrUtil.isBlank(xzqdm)?defaultXzqdm:xzqdm, StrUtil.isBlank(zbnd)?defaultZbnd:zbnd));
        return baseObjectResponse;
    }

    @ApiOperation(value = "5.2.3基础指标库信息同步")
    @RequestMapping(value = "/syncJczbk.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse syncJczbk(@RequestParam(value = "xzqdm", required = false) String xzqdm) {
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        // Only the region is defaulted here, because this sync takes no year.
        baseObjectResponse.setData(zbsyncService.syncJczbk(StrUtil.isBlank(xzqdm)?defaultXzqdm:xzqdm));
        return baseObjectResponse;
    }

    @ApiOperation(value = "5.2.4.指标操作明细信息同步（废弃）")
    @RequestMapping(value = "/syncZbczmx.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse syncZbczmx(@RequestBody(required = true) JSONObject data) {
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        // The request body must wrap the payload under a "data" key. Fastjson returns null when
        // that key is missing, and the null is forwarded to createHttp as is.
        JSONObject param = data.getJSONObject("data");
        // The remote path is fixed here, so this endpoint only relays the given JSON to that one
        // target.
        baseObjectResponse.setData(zbsyncService.createHttp(param,"/index/syncZbczmx"));
        return baseObjectResponse;
    }

    @ApiOperation(value = "5.2.6建设项目挂钩补充耕地指标信息（占补关系）挂钩")
    @RequestMapping(value = "/syncZbgx.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse syncZbgx(@RequestParam(value = "xmid") String xmid) {
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        // xmid is required by the mapping, but a blank value is not replaced and reaches the
        // service as sent.
        baseObjectResponse.setData(zbsyncService.syncZbgx(xmid));
        return baseObjectResponse;
    }
    @ApiOperation(value = "5.2.7建设项目挂钩补充耕地指标信息（占补关系）解挂")
    @RequestMapping(value = "/cxggZbgx.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse cxggZbgx(@RequestParam(value = "xmid") String xmid) {
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        // Takes the same project id as syncZbgx, for the reverse operation.
        baseObjectResponse.setData(zbsyncService.cxggZbgx(xmid));
        return baseObjectResponse;
    }

    @ApiOperation(value = "5.2.7-2建设项目挂钩补充耕地指标信息（占补关系）解挂-行政区")
    @RequestMapping(value = "/cxggZbgxByXzqdm", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse cxggZbgxByXzqdm(@RequestParam(value = "xzqdm", required = false) String xzqdm) {
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        // Captured once so the query's date cutoff is the moment this request started handling.
        Date now = new Date();
        // Unlike the upload endpoints, this query keeps only records whose czlx is in the
        // single-element list holding the FNJSZYGDJGRK input type. xzqdm is not defaulted, so a
        // missing parameter reaches the query as null.
        List<ZBKOperateDetail> czmxs = zbkOperateDetailRepository.findBySyncFlagAndDateBeforeAndZbxzqdmAndCzlxIn("0", now, xzqdm, Lists.newArrayList(EnumZBKInputType.FNJSZYGDJGRK.toValue()));
        log.info("cxggZbgxByXzqdm: "+JSON.toJSONString(czmxs));
        // The service works on the whole list. The endpoint returns an empty string as data
        // whatever the outcome, so callers learn nothing about how many records were processed.
        zbsyncService.setCxggZbgxForJczbkSync(czmxs);
        baseObjectResponse.setData("");
        return baseObjectResponse;
    }

    @ApiOperation(value = "5.2.8建设项目挂钩补充耕地指标信息（占补关系）核销（省级获取）")
    @RequestMapping(value = "/hxZbgx.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public void hxZbgx(@RequestParam(value = "xmid",required = false) String xmid) {
        // The handler returns void, so the client receives no response body and any result stays
        // inside the service.
        zbsyncService.hxZbgx(xmid);
    }

    @ApiOperation(value = "5.2.9获取基础指标库数据(含各类指标)")
    @RequestMapping(value = "/getAllzb.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getAllzb(@RequestParam(value = "xzqdm", required = false) String xzqdm, @RequestParam(value = "zbnd", required = false) String zbnd) {
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        // Same blank-to-default handling as getZbsx; the service returns the combined library data
        // for that region and year.
        baseObjectResponse.setData(zbsyncService.getAllzb(StrUtil.isBlank(xzqdm)?defaultXzqdm:xzqdm, StrUtil.isBlank(zbnd)?defaultZbnd:zbnd));
        return baseObjectResponse;
    }

    @ApiOperation(value = "5.2.10.获取部级操作明细")
    @RequestMapping(value = "/getAllzbczmx.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getAllzbczmx(@RequestParam(value = "xzqdm", required = false) String xzqdm, @RequestParam(value = "zbnd", required = false) String zbnd) {
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        // Region and year are defaulted the same way before fetching the operate details.
        baseObjectResponse.setData(zbsyncService.getAllzbczmx(StrUtil.isBlank(xzqdm)?defaultXzqdm:xzqdm, StrUtil.isBlank(zbnd)?defaultZbnd:zbnd));
        return baseObjectResponse;
    }

    @ApiOperation(value = "5.2.11.获取历史明细")
    @RequestMapping(value = "/getHistoryDetails.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getHistoryDetails(@RequestParam(value = "xzqdm", required = false) String xzqdm) {
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        // The fetch must come first because the same JSONObject is then stored and returned. If
        // saving throws, the client gets an error instead of the fetched data.
        JSONObject jsonObject = zbsyncService.getHistoryDetails(StrUtil.isBlank(xzqdm) ? defaultXzqdm : xzqdm);
        zbrkService.saveHistoryDetails(jsonObject);
        baseObjectResponse.setData(jsonObject);
        return baseObjectResponse;
    }

    @ApiOperation(value = "5.2.12获取结转指标")
    @RequestMapping(value = "/getCarryoverIndex.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getCarryoverIndex(@RequestParam(value = "xzqdm", required = false) String xzqdm) {
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        // Follows the same fetch-then-persist order as getHistoryDetails, here for carry-over
        // quotas.
        JSONObject jsonObject = zbsyncService.getCarryoverIndex(StrUtil.isBlank(xzqdm) ? defaultXzqdm : xzqdm);
        zbrkService.saveCarryoverIndex(jsonObject);
        baseObjectResponse.setData(jsonObject);
        return baseObjectResponse;
    }

    @ApiOperation(value = "入库部级指标库数据-获取结转指标后使用")
    @RequestMapping(value = "/inputBjZbk.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse inputBjZbk() {
        // Takes no input and returns a plain BaseResponse without data. Its mapping describes it
        // as meant to run after getCarryoverIndex has stored the carry-over data.
        zbsyncService.inputBjZbk();
        return new BaseResponse();
    }

    @ApiOperation(value = "入库部级指标库数据-获取结转指标后使用-云南")
    @RequestMapping(value = "/inputBjZbkYn.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse inputBjZbkYn() {
        // Variant of inputBjZbk with the same input and response shape.
        zbsyncService.inputBjZbkYn();
        return new BaseResponse();
    }

    @ApiOperation(value = "5.2.13.折算后最终结转指标上传（行政区调整后）")
    @RequestMapping(value = "/syncJzzbbZsh", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse syncJzzbbZsh() {
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        // No parameters; the service decides which converted carry-over quotas to upload.
        baseObjectResponse.setData(zbsyncService.syncJzzbbZsh());
        return baseObjectResponse;
    }


    @ApiOperation(value = "5.2.14上传部级新指标入库地块")
    @RequestMapping(value = "/readZip.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse readZip(@RequestParam(value = "xzqdm", required = false) String xzqdm) {
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        Date now = new Date();
        // Selects the unsynced records before now for the region, excluding both the FNJSZYGDJGRK
        // input type and the JSXMGGCK output type. This is the same filter used by reduceLandZip
        // and saveOrUpdateXm.
        List<ZBKOperateDetail> czmxs = zbkOperateDetailRepository.findBySyncFlagAndDateBeforeAndZbxzqdmAndCzlxNotIn("0", now, xzqdm,
                Lists.newArrayList(EnumZBKInputType.FNJSZYGDJGRK.toValue(), EnumZBKOutputType.JSXMGGCK.toValue()));
        // The result of readZipForBxt is discarded and the data is always an empty string.
        zbsyncService.readZipForBxt(czmxs);
        baseObjectResponse.setData("");
        return baseObjectResponse;
    }

    @ApiOperation(value = "5.2.15.上传核减地块坐标接口")
    @RequestMapping(value = "/reduceLandZip", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse reduceLandZip(@RequestParam(value = "xzqdm", required = false) String xzqdm) {
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        Date now = new Date();
        // Same filter as readZip, but this time the service result is returned to the caller.
        List<ZBKOperateDetail> czmxs = zbkOperateDetailRepository.findBySyncFlagAndDateBeforeAndZbxzqdmAndCzlxNotIn("0", now, xzqdm,
                Lists.newArrayList(EnumZBKInputType.FNJSZYGDJGRK.toValue(), EnumZBKOutputType.JSXMGGCK.toValue()));
        baseObjectResponse.setData(zbsyncService.reduceLandZip(czmxs));
        return baseObjectResponse;
    }


    @ApiOperation(value = "5.2.16.上传项目/批次入库信息接口")
    @RequestMapping(value = "/saveOrUpdateXm", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse saveOrUpdateXm(@RequestParam(value = "xzqdm", required = false) String xzqdm) {
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        Date now = new Date();
        // Same filter again; each of these three endpoints re-queries independently, so records
        // can differ between calls as dates and sync flags change.
        List<ZBKOperateDetail> czmxs = zbkOperateDetailRepository.findBySyncFlagAndDateBeforeAndZbxzqdmAndCzlxNotIn("0", now, xzqdm,
                Lists.newArrayList(EnumZBKInputType.FNJSZYGDJGRK.toValue(), EnumZBKOutputType.JSXMGGCK.toValue()));
        baseObjectResponse.setData(zbsyncService.saveOrUpdateXm(czmxs));
        return baseObjectResponse;
    }

    @ApiOperation(value = "5.2.17.校验行政区划新增、修改接口")
    @RequestMapping(value = "/checkAndInsertXzq", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse checkAndInsertXzq(@RequestParam(value = "regionCode", required = false) String regionCode, @RequestParam(value = "regionName", required = false) String regionName) {
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        // Both parameters are optional and forwarded unchanged, possibly null.
        baseObjectResponse.setData(zbsyncService.checkAndInsertXzq(regionCode, regionName));
        return baseObjectResponse;
    }

    @ApiOperation(value = "5.2.18删除行政区划")
    @RequestMapping(value = "/deleteXzqByCodes", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse deleteXzqByCodes(@RequestParam(value = "codes", required = false) String codes) {
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        // The codes arrive as one raw string and are handed to the service without parsing here.
        baseObjectResponse.setData(zbsyncService.deleteByCodes(codes));
        return baseObjectResponse;
    }

    @ApiOperation(value = "5.2.19.指标上限反馈接口")
    @RequestMapping(value = "/updateIndicatorIssuance", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse updateIndicatorIssuance(@RequestParam(value = "xzqdm", required = false) String xzqdm, @RequestParam(value = "zbnd", required = false) String zbnd) {
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        // Uses the same region and year defaults as the other quota endpoints.
        baseObjectResponse.setData(zbsyncService.updateIndicatorIssuance(StrUtil.isBlank(xzqdm)?defaultXzqdm:xzqdm, StrUtil.isBlank(zbnd)?defaultZbnd:zbnd));
        return baseObjectResponse;
    }


    @ApiOperation(value = "5.2.20.获取部级操作明细后指标确认接口")
    @RequestMapping(value = "/zbczmxSubmit", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse zbczmxSubmit(@RequestParam(value = "ids", required = false) String ids) {
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        // ids is optional and forwarded as one raw string.
        baseObjectResponse.setData(zbsyncService.zbczmxSubmit(ids));
        return baseObjectResponse;
    }

    /**
     * 保存指标前地类表中
     */
    @ApiOperation(value = "保存指标前地类表中")
    @RequestMapping(value = "/insertZbkQdl.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse insertZbkQdl() {
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        // The service call takes no input, and the response data is always an empty string.
        zbsyncService.insertZbkQdl();
        baseObjectResponse.setData("");
        return baseObjectResponse;
    }

    @ApiOperation("分页查询")
    @ResponseBody
    @RequestMapping(value = "/findPages.json",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    public EasyUIResponse findPages(@RequestParam(name = "filterParam",required = false) String filterParam,
                                    @RequestParam(name = "sortParam",required = false,defaultValue = "") String sortParam,
                                    @RequestParam(name = "page",defaultValue = "1") int page,
                                    @RequestParam(name = "rows",defaultValue = "10") int size){

        // The response starts as a success and is changed only in the catch block, so a normal
        // return keeps the success status.
        EasyUIResponse response = EasyUIResponse.buildSuccessResponse();
        try {
            // EasyUI pages are 1-based while Spring Data pages are 0-based, hence page - 1. For
            // example, page=3 with rows=10 asks for index 2, which holds records 21 to 30.
            Page<BjjkqqjlSyncDetail> pages = bjjkqqjlSyncService.findPages(filterParam, sortParam, page - 1, size);
            response.setRows(pages.getContent());
            response.setTotal(pages.getTotalElements());
        }catch (Exception e){
            e.printStackTrace();
            // On failure, rows and total stay unset and only the status marks the error; the
            // exception is printed rather than logged through log.
            response.setStatus("FAILURE");
        }

        return response;
    }


    @ApiOperation("根据Id删除部请求接口记录")
    @ResponseBody
    @RequestMapping(value = "/delBjjkqqjlById.do",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    public BaseResponse delBjjkqqjlById(@RequestParam(name = "id") String id){

        // Returned without data whether or not the delete succeeds; only the status tells the two
        // cases apart.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            bjjkqqjlSyncService.delBjjkqqjlById(id);

        }catch (Exception e){
            e.printStackTrace();
            // Any exception from the delete, including one for an unknown id if the service throws
            // it, is reduced to this FAILURE status.
            response.setStatus("FAILURE");
        }

        return response;
    }
}
