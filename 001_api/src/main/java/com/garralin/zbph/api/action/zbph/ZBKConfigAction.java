/*
 * REST controller under /zbph/zbkpz for the configuration data read by ZBKConfigDetailService. It
 * returns the configuration tree and a dictionary, imports a configuration file, exports selected
 * or filtered entries, and updates a value. Each handler first reads the current user with
 * SysUserUtil, and the tree, import and update calls pass that user on. None of the handlers catch
 * exceptions, so failures propagate out of the controller.
 */
package com.garralin.zbph.api.action.zbph;

import com.garralin.base.dto.BaseObjectResponse;
import com.garralin.base.dto.BaseResponse;
import com.garralin.zbph.biz.dto.zbkmanager.ZbkPzDTO;
import com.garralin.zbph.biz.service.zbkmanager.ZBKConfigDetailService;
import com.garralin.zbph.biz.supoort.SysUserUtil;
import com.garralin.zbph.sys.domain.SysUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/zbph/zbkpz")
public class ZBKConfigAction {
    /**
     * Single service behind every endpoint in this controller.
     */
    @Autowired
    private ZBKConfigDetailService zbkConfigDetailService;

    /**
     * 查询配置树
     *
     * @param request
     * @param filterParam 查询条件
     * @return
     */
    @RequestMapping(value = "/tree.json", method = {RequestMethod.GET,RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse queryTree(HttpServletRequest request,String filterParam)  {
        SysUser user= SysUserUtil.getSysUser(request);
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        // The tree is built from the raw filter string and the current user.
        baseObjectResponse.setData(zbkConfigDetailService.queryTree(filterParam,user));
        return baseObjectResponse;
    }

    @RequestMapping(value = "/dict.json", method = {RequestMethod.GET,RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse dict(HttpServletRequest request)  {
        // The user lookup runs, but its result is not passed to the dictionary query.
        SysUserUtil.getSysUser(request);
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        baseObjectResponse.setData(zbkConfigDetailService.queryDict());
        return baseObjectResponse;
    }

    @RequestMapping(value = {"/input.do"}, method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse input(HttpServletRequest request, @RequestParam(name = "file") MultipartFile file,
                              Boolean cover,String type) throws Exception {
        SysUser user = SysUserUtil.getSysUser(request);
        // cover and type are optional, so cover may arrive as null; both are passed on unchanged
        // with the upload and the user.
        return BaseObjectResponse.buildSuccessResponse(zbkConfigDetailService.inputZbkPz(file, cover,type,user));
    }

    @RequestMapping(value = {"/export.do"}, method = {RequestMethod.GET,RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse export(HttpServletRequest request, HttpServletResponse response, String ids,String filterParam, String fileName, Boolean isTemp,
                              @RequestParam(name="groupCode",required = false,defaultValue = "") String groupCode) throws Exception {
        SysUserUtil.getSysUser(request);
        // The service writes the export into the response. ids, filterParam, fileName and isTemp
        // may be null when absent, while groupCode becomes an empty string.
        zbkConfigDetailService.export(response,ids,filterParam,fileName,isTemp,groupCode);
        return BaseObjectResponse.buildSuccessResponse(null);
    }

    @RequestMapping(value = "/update.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse update(HttpServletRequest request, @RequestBody ZbkPzDTO zbkPzDTO) throws Exception {
        SysUser user = SysUserUtil.getSysUser(request);
        // The DTO and the current user go to the service. On success the response carries a fixed
        // message, not the updated entity.
        zbkConfigDetailService.updateValue(zbkPzDTO,user);
        return BaseObjectResponse.buildSuccessResponse("修改成功！");
    }
}
