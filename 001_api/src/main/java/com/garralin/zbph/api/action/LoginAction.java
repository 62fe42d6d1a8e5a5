/*
 * Serves the captcha, login and logout endpoints under /login. The captcha endpoint stores the
 * generated text through LoginService under the caller's session id and writes the matching JPEG.
 * The login endpoint reads that text back by the same session id and passes it, with the user's
 * input, to the UIS login service, which builds the response. A captcha therefore has to be
 * fetched in the same HTTP session before logging in. Logout takes the token from the header named
 * by AuthContext and asks the UIS service to end it.
 */
package com.garralin.zbph.api.action;

import com.garralin.base.dto.BaseResponse;
import com.garralin.zbph.api.constant.AuthContext;
import com.garralin.zbph.sys.dto.MyLoginResponse;
import com.garralin.zbph.sys.service.ILoginServiceUIS;
import com.google.code.kaptcha.Producer;
import com.garralin.zbph.sys.service.impl.LoginService;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 登录：验证码图片、用户名密码登录（经 UIS 验证）、注销
 */
@Controller
@RequestMapping("/login")
public class LoginAction {

    @Autowired
    Producer captchaProducer;

    @Autowired
    LoginService loginService;

    @Autowired
    ILoginServiceUIS loginServiceUIS;

    /**
     * 生成验证码图片，验证码按会话保存
     */
    @RequestMapping(value = "/captcha.action", method = RequestMethod.GET)
    public void captcha(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String text = captchaProducer.createText();
        // getSession(true) creates a session on a first visit, so there is always an id to store
        // the text under; login looks it up by the same id.
        loginService.storeCaptcha(request.getSession(true).getId(), text);
        BufferedImage image = captchaProducer.createImage(text);
        // Disables caching so each request shows a new image that matches the text just stored.
        response.setHeader("Cache-Control", "no-store, no-cache");
        response.setContentType("image/jpeg");
        try (ServletOutputStream out = response.getOutputStream()) {
            ImageIO.write(image, "jpg", out);
        }
    }

    /**
     * 用户名、密码和验证码登录，成功时返回 token
     */
    @RequestMapping(value = "/login.action", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public MyLoginResponse login(HttpServletRequest request, @RequestParam("username") String username,
                                 @RequestParam("password") String password,
                                 @RequestParam(value = "code", required = false, defaultValue = "") String code) {
        // If the client did not keep its session cookie, a fresh session is created here, and the
        // captcha endpoint never stored any text under its id.
        String vCode = loginService.queryCaptcha(request.getSession(true).getId());
        return loginServiceUIS.checkLogin(username, password, vCode, code);
    }

    /**
     * 注销请求头 access_token 中的 token
     */
    @RequestMapping(value = "/logout.action", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse logout(HttpServletRequest request) {
        String token = request.getHeader(AuthContext.AUTH_HEADER_NAME);
        // A missing or empty header returns a failure without calling the UIS service.
        if (token == null || token.isEmpty()) {
            return BaseResponse.buildFailuaResponse("未登录");
        }
        loginServiceUIS.logOut(token);
        return BaseResponse.buildSuccessResponse("已注销");
    }
}
