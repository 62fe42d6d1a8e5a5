/*
 * Adds approval-flow endpoints on top of BaseXmxxController for project types whose service
 * extends AbstractProcessXmxxService. The six flow actions (pass, force pass, refuse, revert,
 * stop, reset) all go through audit. audit splits the comma-separated ids, takes a lock per
 * project, resolves the current user from the request and calls the matching service method. The
 * list and export endpoints turn the processState string into an EnumProcessStateType through
 * stateType and query the service for the current user. Every JSON endpoint catches exceptions,
 * logs them and returns a failure response instead of propagating them; the Excel export catches
 * nothing.
 */
package com.garralin.zbph.api.action.zbph;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.garralin.base.dto.BaseObjectResponse;
import com.garralin.base.dto.BaseResponse;
import com.garralin.base.dto.EasyUIResponse;
import com.garralin.zbph.biz.constant.base.EnumCheckResult;
import com.garralin.zbph.biz.constant.base.EnumIsCheck;
import com.garralin.zbph.biz.constant.base.EnumProcessStateType;
import com.garralin.zbph.biz.domain.base.BaseProcessXmxx;
import com.garralin.zbph.biz.domain.base.ExcelMergeRule;
import com.garralin.zbph.biz.dto.base.XmxxDTO;
import com.garralin.zbph.biz.service.base.AbstractProcessXmxxService;
import com.garralin.zbph.biz.service.base.AbstractXmxxManagerService;
import com.garralin.zbph.biz.supoort.SysUserUtil;
import com.garralin.zbph.sys.domain.SysUser;

import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 带审批流程的项目：在项目通用接口之上提供流程流转（通过、强制通过、退回、撤回、终止、重置）、
 * 按流程状态的列表、统计与导出，以及项目的当前步骤与流程模型。ids 为逗号分隔的项目 id。
 */
public class BaseProcessXmxxController<T extends BaseProcessXmxx, S extends AbstractProcessXmxxService<T>, X extends XmxxDTO<T>, F extends AbstractXmxxManagerService<X, T, S>>
        extends BaseXmxxController<T, S, X, F> {

    private static final Logger log = LoggerFactory.getLogger(BaseProcessXmxxController.class);

    /**
     * Hands both services to the base class, which provides the service and lockUtil fields used
     * below.
     */
    public BaseProcessXmxxController(S xmxxService, F managerService) {
        super(xmxxService, managerService);
    }

    /**
     * Each flow endpoint only selects an EnumCheckResult and passes its arguments to audit; every
     * one except refuse passes null for refuseState.
     */
    @ApiOperation("通过")
    @RequestMapping(value = "/pass.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse pass(HttpServletRequest request, String ids, String comment, String checkFileName,
                             String checkFilePath, String tag, String isCheck) {
        return audit(request, EnumCheckResult.Pass, ids, comment, checkFileName, checkFilePath, null, tag, isCheck);
    }

    @ApiOperation("强制通过")
    @RequestMapping(value = "/forcePass.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse forcePass(HttpServletRequest request, String ids, String comment, String checkFileName,
                                  String checkFilePath, String tag, String isCheck) {
        return audit(request, EnumCheckResult.ForcePass, ids, comment, checkFileName, checkFilePath, null, tag, isCheck);
    }

    /**
     * The only flow endpoint that forwards refuseState; audit chooses the service overload by
     * whether it is blank.
     */
    @ApiOperation("退回，refuseState 为空时退回到步骤的第一个退回状态")
    @RequestMapping(value = "/refuse.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse refuse(HttpServletRequest request, String ids, String comment, String checkFileName,
                               String checkFilePath, String refuseState, String tag, String isCheck) {
        return audit(request, EnumCheckResult.Refused, ids, comment, checkFileName, checkFilePath, refuseState, tag, isCheck);
    }

    @ApiOperation("撤回")
    @RequestMapping(value = "/revert.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse revert(HttpServletRequest request, String ids, String comment, String checkFileName,
                               String checkFilePath, String tag, String isCheck) {
        return audit(request, EnumCheckResult.Revert, ids, comment, checkFileName, checkFilePath, null, tag, isCheck);
    }

    @ApiOperation("终止")
    @RequestMapping(value = "/stop.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse stop(HttpServletRequest request, String ids, String comment, String checkFileName,
                             String checkFilePath, String tag, String isCheck) {
        return audit(request, EnumCheckResult.Stop, ids, comment, checkFileName, checkFilePath, null, tag, isCheck);
    }

    @ApiOperation("重置")
    @RequestMapping(value = "/reset.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse reset(HttpServletRequest request, String ids, String comment, String checkFileName,
                              String checkFilePath, String tag, String isCheck) {
        return audit(request, EnumCheckResult.Reset, ids, comment, checkFileName, checkFilePath, null, tag, isCheck);
    }

    /**
     * processState defaults to undo. An unknown value makes stateType throw inside the try, so the
     * caller gets a failure EasyUIResponse rather than an error page. page and rows go to the
     * service unchanged, and the response carries the total over all pages but the rows of the
     * requested page only.
     */
    @ApiOperation("按流程状态分页查询当前用户的项目")
    @RequestMapping(value = "/listPageByProcessState.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse listPageByProcessState(HttpServletRequest request
            , @RequestParam(value = "processState", required = false, defaultValue = "undo") String processState
            , @RequestParam(value = "group", required = false, defaultValue = "") String group
            , @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam
            , @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam
            , @RequestParam(value = "groupCode", required = false, defaultValue = "") String groupCode
            , @RequestParam(value = "queryChildXzq", required = false, defaultValue = "false") boolean queryChildXzq
            , @RequestParam(value = "page", required = false, defaultValue = "1") Integer page
            , @RequestParam(value = "rows", required = false, defaultValue = "10") Integer rows) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            SysUser user = SysUserUtil.getSysUser(request);
            Page<T> pages = service.findPageByFilter(user, group, stateType(processState), filterParam, sortParam,
                    groupCode, queryChildXzq, page, rows);
            response.setTotal(pages.getTotalElements());
            response.setRows(pages.getContent());
            return response;
        } catch (Exception e) {
            log.error("listPageByProcessState.json", e);
            return EasyUIResponse.buildFailuaResponse(e);
        }
    }

    /**
     * Wraps the service's map in a BaseObjectResponse through data; when group is absent, an empty
     * string is passed through.
     */
    @ApiOperation("当前用户各类流程状态（待办、已办…）对应的状态表")
    @RequestMapping(value = "/processStateMap.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse processStateMap(HttpServletRequest request, @RequestParam(value = "group", required = false, defaultValue = "") String group) {
        try {
            return data(service.getProcessStateMap(SysUserUtil.getSysUser(request), group));
        } catch (Exception e) {
            log.error("processStateMap.json", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    /**
     * Same pattern as processStateMap, returning the map of allowed operations for the user and
     * group.
     */
    @ApiOperation("当前用户在各流程状态下可用的操作")
    @RequestMapping(value = "/processOperMap.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse processOperMap(HttpServletRequest request, @RequestParam(value = "group", required = false, defaultValue = "") String group) {
        try {
            return data(service.getProcessOperMap(SysUserUtil.getSysUser(request), group));
        } catch (Exception e) {
            log.error("processOperMap.json", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    /**
     * Takes the same group, filterParam and queryChildXzq inputs as listPageByProcessState, but no
     * processState or paging.
     */
    @ApiOperation("当前用户各类流程状态下的项目数量")
    @RequestMapping(value = "/countByProcessState.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse countByProcessState(HttpServletRequest request
            , @RequestParam(value = "group", required = false, defaultValue = "") String group
            , @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam
            , @RequestParam(value = "queryChildXzq", required = false, defaultValue = "false") boolean queryChildXzq) {
        try {
            return data(service.getCountGroupByProcessState(SysUserUtil.getSysUser(request), group, filterParam, queryChildXzq));
        } catch (Exception e) {
            log.error("countByProcessState.json", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    /**
     * The service writes the file into the response, so nothing is returned. With no try/catch
     * here, an invalid processState, malformed map JSON or any service failure propagates to the
     * framework instead of producing a JSON failure. processState defaults to all and groupCode to
     * project-list.
     */
    @ApiOperation("按流程状态导出excel")
    @RequestMapping(value = "/exportExcelByProcessState.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public void exportExcelByProcessState(HttpServletRequest request, HttpServletResponse response
            , @RequestParam(value = "processState", required = false, defaultValue = "all") String processState
            , @RequestParam(value = "group", required = false, defaultValue = "") String group
            , @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam
            , @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam
            , @RequestParam(name = "fileName", required = false, defaultValue = "台账") String fileName
            , @RequestParam(name = "groupCode", required = false, defaultValue = "project-list") String groupCode
            , @RequestParam(name = "map", required = false, defaultValue = "") String map
            , @RequestParam(name = "template", required = false, defaultValue = "") String template
            , @RequestParam(value = "queryChildXzq", required = false, defaultValue = "false") boolean queryChildXzq
            , @RequestParam(name = "mergeRule", required = false, defaultValue = "") String mergeRule) {
        // map must be a JSON object whose values are themselves objects; a blank parameter gives
        // null rather than an empty map.
        Map<String, Map> valueMap = StrUtil.isNotBlank(map) ? JSON.parseObject(map, Map.class) : null;
        // mergeRule is handed to ExcelMergeRule.fromJson even when it is the default empty string.
        service.exportExcelByProcessState(response, fileName, SysUserUtil.getSysUser(request), group,
                stateType(processState), filterParam, sortParam, groupCode, valueMap, template, queryChildXzq,
                ExcelMergeRule.fromJson(mergeRule));
    }

    @ApiOperation("项目的当前流程步骤")
    @RequestMapping(value = "/curProcessStep.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse curProcessStep(String xmid) {
        try {
            return data(service.getCurProcessStep(xmid));
        } catch (Exception e) {
            log.error("curProcessStep.json", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    /**
     * Same shape as curProcessStep, returning the process model of the project.
     */
    @ApiOperation("项目的流程模型")
    @RequestMapping(value = "/processModel.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse processModel(String xmid) {
        try {
            return data(service.getProcessModelByXmid(xmid));
        } catch (Exception e) {
            log.error("processModel.json", e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    /**
     * Shared body of the six flow endpoints. Any exception, including the blank-ids check, is
     * logged under the action's description and turned into a failure response, so callers always
     * receive a BaseResponse.
     */
    private BaseResponse audit(HttpServletRequest request, EnumCheckResult result, String ids, String comment,
                               String checkFileName, String checkFilePath, String refuseState, String tag, String isCheck) {
        try {
            // Blank or null ids are rejected before any lock is taken.
            if (StrUtil.isBlank(ids)) {
                throw new RuntimeException("请选择项目！");
            }
            // split drops trailing empty strings, so "a,b," gives [a, b], but "a,,b" keeps an
            // empty id between them. Ids are not trimmed, so "a, b" yields " b".
            List<String> xmids = Arrays.asList(ids.split(","));
            // Locks every listed project before the user is read or the service runs. The key is
            // the default record's lshType, an underscore and the project id, so it depends on
            // both project type and id.
            for (String xmid : xmids) {
                lockUtil.getLock(this.service.getDefault().getLshType() + "_" + xmid);
            }
            SysUser user = SysUserUtil.getSysUser(request);
            // Only an exact match of Check's value selects Check; null, empty or any other string
            // gives UnCheck. Because equals is called on the constant, a null isCheck raises no
            // exception.
            EnumIsCheck check = EnumIsCheck.Check.toValue().equals(isCheck) ? EnumIsCheck.Check : EnumIsCheck.UnCheck;
            // All ids of one request go to a single service call with the same user, comment,
            // attachment, tag and check values.
            switch (result) {
                case Pass:
                    service.pass(xmids, user, comment, checkFileName, checkFilePath, tag, check);
                    break;
                case ForcePass:
                    service.forcePass(xmids, user, comment, checkFileName, checkFilePath, tag, check);
                    break;
                case Refused:
                    // A blank refuseState uses the overload without a target state; otherwise the
                    // given state is passed on as is.
                    if (StrUtil.isBlank(refuseState)) {
                        service.refuse(xmids, user, comment, checkFileName, checkFilePath, tag, check);
                    } else {
                        service.refuse(xmids, user, comment, checkFileName, checkFilePath, refuseState, tag, check);
                    }
                    break;
                case Revert:
                    service.revert(xmids, user, comment, checkFileName, checkFilePath, tag, check);
                    break;
                case Stop:
                    service.stop(xmids, user, comment, checkFileName, checkFilePath, tag, check);
                    break;
                // default handles Reset, and would also send any further EnumCheckResult constant
                // to reset.
                default:
                    service.reset(xmids, user, comment, checkFileName, checkFilePath, tag, check);
                    break;
            }
            return BaseObjectResponse.buildSuccessResponse("操作成功");
        } catch (Exception e) {
            log.error(result.toDesc(), e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
    }

    /**
     * Converts the string through fromValue and throws when no constant matches, with the rejected
     * value in the message; callers inside try blocks report it as a failure response.
     */
    private static EnumProcessStateType stateType(String value) {
        EnumProcessStateType type = EnumProcessStateType.fromValue(value);
        if (type == null) {
            throw new RuntimeException("流程状态类别有误：" + value);
        }
        return type;
    }

    /**
     * Builds a plain BaseObjectResponse with only data set, leaving its other fields at their
     * defaults.
     */
    private static BaseResponse data(Object data) {
        BaseObjectResponse response = new BaseObjectResponse();
        response.setData(data);
        return response;
    }
}
