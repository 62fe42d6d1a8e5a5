/*
 * User lookups for a token, served only when loginServiceUIS reports UIS enabled; otherwise the
 * data stays null.
 */
package com.garralin.zbph.api.action;

import com.garralin.base.dto.BaseObjectResponse;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.dto.MyLoginResponse;
import com.garralin.zbph.sys.service.impl.LoginService;
import com.garralin.zbph.sys.service.impl.LoginServiceUIS;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/user")
public class UserAction {

    @Autowired
    LoginService loginService;
    
    @Autowired
    LoginServiceUIS loginServiceUIS;

    @RequestMapping(value =  "/userInfo.action", method = { RequestMethod.GET, RequestMethod.POST },produces="application/json;charset=UTF-8")
    @ResponseBody
    public MyLoginResponse userInfo(HttpServletRequest request, @RequestParam("token") String token) {
    	// When UIS is disabled, the handler returns null rather than a response object.
    	MyLoginResponse response = null;
        try {
        	if (loginServiceUIS.isUISEnable()) {
        		response = loginServiceUIS.queryUserByToken(token);
        	}
        } catch (Exception ex) {
            // A new response is built here because the one from queryUserByToken may not exist
            // when the exception is thrown.
            response = new MyLoginResponse();
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }
    
    /**
     * Returns a user by id, with the caller's token passed along to the UIS query.
     */
    @RequestMapping(value =  "/getUserById.action", method = RequestMethod.GET, produces="application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse userDetailById(HttpServletRequest request, @RequestParam("token") String token,@RequestParam("userId") String userId)
    {
    	BaseObjectResponse response = new BaseObjectResponse();
    	try {
    		SysUser user = null;
    		if (loginServiceUIS.isUISEnable()) {
    			user = loginServiceUIS.querySysUserById(token,userId);
    		}
            // Data is set even when UIS is disabled, so the client gets a non-failure response
            // with null data.
            response.setData(user);
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
    	return response;
    }
}
