/*
 * Spring MVC interceptor that checks the access_token header before a handler runs. With SSO
 * enabled, a token whose Redis TTL exceeds refreshTime passes at once; otherwise the token is
 * refreshed or checked with the SSO server, and setUserCache stores the result in Redis under the
 * raw token and under "token:"+token. With SSO disabled, it reads the "token:" entry, renews it
 * when under 30 minutes remain, and re-verifies a recorded UIS token. Rejections are written by
 * markLoginResponse as a 200 JSON no-login body.
 */
package com.garralin.zbph.api.interceptor;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garralin.base.dto.BaseResponse;
import com.garralin.sso.client.listener.LogoutListener;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.session.SessionMappingStorage;
import com.garralin.sso.client.util.Oauth2Utils;
import com.garralin.sso.client.util.SessionUtils;
import com.garralin.zbph.api.constant.AuthContext;
import com.garralin.zbph.sys.dao.SysConfigRepository;
import com.garralin.zbph.sys.support.HttpConnectionUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class LoginHandlerInterceptorAdapter extends HandlerInterceptorAdapter {
    Logger logger= LoggerFactory.getLogger(this.getClass());

    //SessionMappingStorage 用于缓存
    private SessionMappingStorage sessionMappingStorage;

    /**
     * SSO server base URL that Oauth2Utils uses for token queries and refreshes.
     */
    @Value("${sso.server.url}")
    private String serverUrl;

    @Value("${sso.app.id}")
    private String appId;

    /**
     * Lifetime of local tokens in hours; null means 2 hours.
     */
    @Value("${token.expire}")
    private Integer tokenExpire;

    @Value("${sso.enable}")
    private boolean ssoEnable;

    /**
     * When true and the cached token JSON exists, a token near expiry is refreshed rather than
     * queried again.
     */
    @Value("${sso.refresh.token:false}")
    private boolean refresh;

    /**
     * Seconds, compared with the Redis TTL of the key named by the raw token.
     */
    @Value("${sso.refresh.time:300}")
    private int refreshTime;

    /**
     * 是否开启访问认证
     */
    @Value("${access.verify.enable:true}")
    private Boolean enable;

    @Autowired
    private RedisTemplate<String,Object> redisTemplate;

    @Autowired
    private SysConfigRepository sysConfigDao;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // HandlerInterceptorAdapter returns true here, so every branch that returns flag lets the
        // request through.
        boolean flag = super.preHandle(request, response, handler);
        // 从请求头获取accessToken
        String accessToken = request.getHeader(AuthContext.AUTH_HEADER_NAME);
        // URIs containing "logout" skip validation and go straight to the final checks.
        if(StringUtils.isNotBlank(accessToken)&&request.getRequestURI().indexOf("logout")==-1){
            // Redis reports a negative TTL for a missing key or one without expiry, so such keys
            // fail the next check unless refreshTime is negative; for example, a TTL of 1200 with
            // refreshTime 300 returns true at once.
            Long expire =redisTemplate.getExpire(accessToken);
            JSONObject tokenInfo = (JSONObject) redisTemplate.boundValueOps(accessToken).get();
            if (ssoEnable){
                if (expire > refreshTime) {
                    return true;
                }

                if (refresh && tokenInfo != null) {
                    // The refresh result alone decides; a failed refresh returns false without
                    // writing the no-login body.
                    return refreshToken(tokenInfo.getString("refreshToken"));
                }
                Result<RpcAccessToken> queryResult = queryAccessToken(accessToken, request);

                if (queryResult == null || !queryResult.isSuccess() || queryResult.getData() == null){
                    // With verification disabled, a failed query still lets the request through
                    // via flag.
                    if (enable) {
                        //响应
                        markLoginResponse(response);
                        return false;
                    }
                    return flag;
                }
                return true;
            }else{
                //ssoEnable=false时，使用本地token校验
                String key = "token:"+accessToken;
                // 从redis中获取当前token的缓存信息
                String stringValue = Convert.toStr(redisTemplate.opsForValue().get(key));
                // The value layout is "user;userId;pwd;expireMillis", plus a fifth field for the
                // UIS expiry after a successful UIS check.
                if(stringValue!=null&&stringValue.length()>0){
                    String[] expireArr = stringValue.split(";");
                    String user = expireArr[0];
                    String userId = expireArr[1];
                    String pwd = expireArr[2];

                    long currentTime = System.currentTimeMillis();
                    // An unparsable expiry falls back to now plus 15 minutes; without a fifth
                    // field, uisExpireTime stays 0 and the UIS check is skipped.
                    long expireTime = Convert.toLong(expireArr[3], currentTime + 15 * 60 * 1000); //15分钟
                    long uisExpireTime = 0L;
                    if(expireArr.length==5){
                        uisExpireTime=Convert.toLong(expireArr[4], currentTime + 15 * 60 * 1000); //15分钟
                    }

                    //Token过期时间(小时)
                    int expireHours = tokenExpire == null ? 2 : tokenExpire;
                    // Example: tokenExpire 2 gives currentTime + 7,200,000 ms; the rebuilt value
                    // below has four fields, and the UIS expiry is appended separately.
                    long expireTime2 = currentTime + expireHours * 3600L * 1000L;

                    String expireInfo = user + ";" + userId + ";" + pwd + ";" + expireTime2;

                    //如果token未过期且剩余有效时间小于30分钟则自动续期
                    //如果token已过期不需要再次刷新token
                    if (expireTime > currentTime && ((expireTime - currentTime) < (30 * 60 * 1000))){
                        // Renews only when the expiry is still ahead by less than 1,800,000 ms;
                        // for example, 20 minutes left with tokenExpire 2 resets both keys to 2
                        // hours, while an expiry already in the past is not renewed.
                        redisTemplate.expire(accessToken, expireHours, TimeUnit.HOURS);
                        redisTemplate.opsForValue().set(key, expireInfo, expireHours, TimeUnit.HOURS);
                    }

                    //UIS认证
                    if(uisExpireTime>0&&uisExpireTime < (currentTime+(30 * 60 * 1000))){
                        // Runs when a recorded UIS expiry falls before now plus 30 minutes; the
                        // URL is the oauth.UISURL setting followed by the verify path and the
                        // token.
                        String url=sysConfigDao.queryByKey("oauth.UISURL").getValue()+"/manager/Oauth/verifyToken/"+accessToken;//管理平台
                        String result = HttpConnectionUtil.AccessUrl(url, "");
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        // Any status other than OK, compared without regard to case, rejects the
                        // request even when verification is disabled.
                        String status=jsonObject.getString("status");
                        //验证是否过期
                        if(!"OK".equalsIgnoreCase(status)){
                            //响应
                            markLoginResponse(response);
                            return false;
                        }

                        // On success the next UIS check moves an hour ahead, and the value written
                        // here also carries the fresh local expiry.
                        long uisExpireTime2 = currentTime + 60 * 60 * 1000;
                        expireInfo=expireInfo+";"+uisExpireTime2;
                        redisTemplate.opsForValue().set(key, expireInfo, expireHours, TimeUnit.HOURS);
                    }
                } else if (enable) {
                    //响应
                    markLoginResponse(response);
                    // Reached when the local entry is missing or empty.
                    return false;
                }
            }
        }
        // A null or empty token is rejected only while verification is enabled.
        if (enable && StringUtils.isEmpty(accessToken)){
            //响应
            markLoginResponse(response);
            return false;
        }
        return flag;
    }

    /**
     * 获取出现错误响应报文，直接前端跳转登陆页面即可。
     * @param response http响应
     * @throws IOException
     */
    private void markLoginResponse(HttpServletResponse response) throws IOException {
        // http code 写为200，这样程序中只用判断flag。
        response.setStatus(HttpStatus.OK.value());
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.setHeader("Cache-Control", "no-cache, must-revalidate");
        // The no-login marker tells the client to go to the login page; null string fields are
        // written as empty strings.
        BaseResponse baseResopnse=new BaseResponse();
        //返回未登录原信息
        baseResopnse.markNoLogin();
        baseResopnse.setMessage("无效token或token已过期");
        String jsonResult = JSON.toJSONString(baseResopnse, SerializerFeature.WriteNullStringAsEmpty);
        response.getWriter().write(jsonResult);
    }

    @Override
    public void afterConcurrentHandlingStarted(HttpServletRequest request, HttpServletResponse response,
                                               Object handler) throws Exception {
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
            throws Exception {
    }

    private Result<RpcAccessToken> queryAccessToken(String accessToken, HttpServletRequest request) {
        // Asks the SSO server about the token and caches it on success; any other result goes back
        // to preHandle, which rejects it.
        Result<RpcAccessToken> result = Oauth2Utils.queryAccessToken(serverUrl, accessToken);
        if (result != null && result.isSuccess()) {
            //设置用户信息至redis缓存
            setUserCache(result.getData());
        }
        return result;
    }

    private boolean refreshToken(String refreshToken) {
        // On success the new token is cached and the request is allowed.
        Result<RpcAccessToken> result = Oauth2Utils.refreshToken(serverUrl, appId, refreshToken);
        if (!result.isSuccess()) {
            logger.error("refreshToken has error, message:{}", result.getMessage());
            return false;
        }
       setUserCache(result.getData());
        return true;
    }

    /**
     * 在设置缓存时，会去除缓存时间，目的是避免redis中已经无效的token多存储一段时间而造成资源浪费，如果不去除缓存时间，
     * 在中台处也可以增加缓存时间来定期的清除那些已经无效的token
     * @param rpcAccessToken
     */
    public void setUserCache(RpcAccessToken rpcAccessToken){
        // Seconds: for example, 7200 gives both entries a 7140 s TTL and an expiry field of now +
        // 7,200,000 ms, so the cache lapses a minute early.
        Integer expire = rpcAccessToken.getExpiresIn();
        SsoUser ssoUser = rpcAccessToken.getUser();
        String token = rpcAccessToken.getAccessToken();
        // Nothing is cached without a user or a token, nor below when the user id is blank.
        if(ObjectUtil.isNull(ssoUser) || StringUtils.isBlank(token)){

            return;
        }
        String key = "token:"+token;
        String userId = ssoUser.getId();
        String userName = ssoUser.getUserName();
        long currentTime = System.currentTimeMillis();
        long expireTime = currentTime + expire * 1000L;
        if(StringUtils.isNotBlank(userId)){
            // The empty password field keeps the four-field layout that preHandle splits on ';'.
            String expireInfo = userName + ";" + userId + ";" + ";"+ expireTime;
            // This raw-token entry supplies the refresh token that preHandle uses and the TTL it
            // compares with refreshTime.
            redisTemplate.opsForValue().set(token, BeanUtil.toBean(rpcAccessToken, JSONObject.class), expire-60, TimeUnit.SECONDS);
            redisTemplate.opsForValue().set(key, expireInfo, expire-60, TimeUnit.SECONDS);
        }
    }

    protected SessionMappingStorage getSessionMappingStorage() {
        // Looked up lazily from LogoutListener on first use and kept afterwards.
        if (sessionMappingStorage == null) {
            sessionMappingStorage = LogoutListener.getSessionMappingStorage();
        }
        return sessionMappingStorage;
    }

    private boolean setAccessTokenInSession(RpcAccessToken rpcAccessToken, HttpServletRequest request) {
        // Puts the token in the HTTP session and records the session for logout; returns false
        // only for a null token.
        if (rpcAccessToken == null) {
            return false;
        }
        SessionUtils.setAccessToken(request, rpcAccessToken);
        // 记录session，用于登出
        recordSession(request, rpcAccessToken.getAccessToken(),
                rpcAccessToken.getUser().getLoginName());
        return true;
    }

    /**
     * 记录session集合，方便登出
     *
     * @param request
     * @param accessToken
     * @param userName
     */
    private void recordSession(HttpServletRequest request, String accessToken, String userName) {
        HttpSession session = request.getSession();
        // Clears what is stored for this session id and for this user name before adding mappings
        // to the new token.
        getSessionMappingStorage().removeBySessionById(session.getId());
        getSessionMappingStorage().addSessionById(accessToken, session);
        getSessionMappingStorage().removeTokenByUserName(userName);
        getSessionMappingStorage().addTokenByUserName(accessToken, userName);
    }
}
