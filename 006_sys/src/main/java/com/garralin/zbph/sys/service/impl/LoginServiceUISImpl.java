/*
 * Authenticates users against a remote UIS OAuth service and turns its JSON replies into
 * MyLoginResponse and SysUser objects. checkLogin posts credentials to the access-token endpoint,
 * loads the user profile with the returned token, and writes token data, expiry info and the
 * password to Redis; freshToken and logOut later read or shorten those Redis entries. Every remote
 * call takes its base URL and credentials from IUISConfigService at call time. A configured
 * version of "2.0" adds an X-service header in checkLogin and freshToken, and selects the V2 REST
 * client in querySysUserByToken and queryUserMenusByToken. Login methods report failures as codes
 * inside the response, while the token and id lookups throw TokenInvalidException.
 */
package com.garralin.zbph.sys.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.zbph.sys.config.RegionMappingConfig;
import com.garralin.zbph.sys.domain.SimpleRole;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.dto.MyLoginResponse;
import com.garralin.zbph.sys.exception.TokenInvalidException;
import com.garralin.zbph.sys.service.BaseService;
import com.garralin.zbph.sys.service.ILoginServiceUIS;
import com.garralin.zbph.sys.service.IUISConfigService;
import com.garralin.zbph.sys.support.HttpConnectionUtil;
import com.garralin.zbph.sys.support.Md5Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class LoginServiceUISImpl extends BaseService implements ILoginServiceUIS {
    /**
     * Version 1 REST client; queryUserIdByToken, querySysUserInfoByToken, querySysUserById and
     * both password methods use it whatever version is configured.
     */
    @Autowired
    @Qualifier(value = "uisRestAPIServiceImpl")
    UISRestAPIServiceImpl uisRestAPIServiceImpl;

    @Autowired
    @Qualifier(value = "uisRestAPIServiceV2Impl")
    UISRestAPIServiceV2Impl uisRestAPIServiceV2Impl;

    @Resource
    RedisTemplate<String,Object> redisTemplate;

    @Autowired
    RegionMappingConfig regionMappingConfig;

    /**
     * Compared with "debug" in checkLogin.
     */
    @Value(value = "${project.model}")
    String mode;

    /**
     * The trailing colon gives an empty default, so a missing sso.app.id or sso.app.secret is sent
     * as an empty string rather than failing startup.
     */
    @Value("${sso.app.id:}")
    private String appId;
    @Value("${sso.app.secret:}")
    private String secret;
    @Autowired
    IUISConfigService uisConfigServiceImpl;

    @Override
    public boolean isUISEnable() {
        return uisConfigServiceImpl.isUISEnable();
    }

    /**
     * Checks the captcha, exchanges username and password for a token, then fills the response
     * from both the token reply and a second profile call made with that token. Any exception,
     * including a non-numeric error code or an absent data field, becomes failure 303 carrying the
     * exception's message.
     */
    @Override
    public MyLoginResponse checkLogin(String username, String password, String vCode, String code) {
        MyLoginResponse loginResponse = new MyLoginResponse();
        SsoUser ssoUser = new SsoUser();
        try {
            boolean skipValidate = "debug".equalsIgnoreCase(mode) && "4567".equals(code);
            if(!skipValidate) {
                // A blank vCode gives failure 301. Otherwise it must equal code ignoring case, so
                // "aB3d" matches "AB3D"; a mismatch gives failure 302.
                if(StringUtils.isBlank(vCode)) {
                    loginResponse.addFailure(301,"验证码已过期");
                    return loginResponse;
                }
                if(!vCode.equalsIgnoreCase(code)) {
                    loginResponse.addFailure(302 ,"验证码不正确");
                    return loginResponse;
                }
            }

            // appId and appSecret come from sso.app.* properties, unlike freshToken and
            // checkLoginByCA, which take appkey and appsecret from database config.
            String url = uisConfigServiceImpl.getUISURL() + "/oauth2/access_token";
            Map<Object, Object> formParams = new HashMap<Object, Object>();

            formParams.put("appId", appId);
            formParams.put("appSecret", secret);
            formParams.put("grantType", "password");
            formParams.put("username", username);
            formParams.put("password", password);
            Map<Object, Object> headerParams = new HashMap<Object, Object>();

            // Only version 2.0 sends the X-service header; any other value posts with an empty
            // header map.
            if (uisConfigServiceImpl.getVersion().equals("2.0")) {
                String xService = uisConfigServiceImpl.getXservice();
                headerParams.put("X-service", xService);
            }

            String result = HttpConnectionUtil.doPostOKHttp(url, formParams, headerParams);
            JSONObject jsonObject = JSONObject.parseObject(result);
            String status = jsonObject.getString("status");
            String token = "";

            // status is compared ignoring case; on success accessToken, expiresIn and user.id are
            // all read from the nested data object.
            if ("OK".equalsIgnoreCase(status)) {
                token = jsonObject.getJSONObject("data").getString("accessToken");
                loginResponse.setToken(token);
                loginResponse.setUsername(username);
                loginResponse.setExpires_in(jsonObject.getJSONObject("data").getString("expiresIn"));
                loginResponse.setUserId(jsonObject.getJSONObject("data").getJSONObject("user").getString("id"));
                // The profile lookup is a second remote call; if it rejects the token it throws
                // TokenInvalidException, which the outer catch turns into failure 303.
                SysUser sysUser = this.querySysUserByToken(token);
                loginResponse.setRegionCode(sysUser.getXzqdm());
                loginResponse.setRname(sysUser.getAlisname());
                loginResponse.setAlisname(sysUser.getAlisname());
                loginResponse.setRoles(sysUser.getRoles());
                ssoUser.setId(jsonObject.getJSONObject("data").getJSONObject("user").getString("id"));
                ssoUser.setUserid(jsonObject.getJSONObject("data").getJSONObject("user").getString("id"));
                ssoUser.setRegionCode(sysUser.getXzqdm());
                ssoUser.setToken(token);
                ssoUser.setLoginName(sysUser.getUsername());
                ssoUser.setUserName(sysUser.getAlisname());
                // Keyed by the login name returned in the profile, not the submitted username, for
                // six hours; freshToken reads this key back.
                redisTemplate.opsForValue().set(sysUser.getUsername(),password, 6, TimeUnit.HOURS);

                long currentTime = System.currentTimeMillis();
                Integer expire = jsonObject.getJSONObject("data").getInteger("expiresIn");
                // The local expiry is one minute earlier than the UIS one. With expiresIn 7200,
                // expireTime is now + 7,140,000 ms and uisExpireTime is now + 7,200,000 ms.
                long expireTime = currentTime + (expire - 60) * 1000L;
                long uisExpireTime = currentTime + expire * 1000L;
                // Five semicolon-separated fields with an empty third one, e.g. "alice;12;;T1;T2"
                // for user alice with id 12.
                String expireInfo = sysUser.getUsername() + ";" + sysUser.getId() + ";" + ";"+ expireTime + ";" + uisExpireTime;

                String key = "token:" + token;
                // Both entries get the same shortened lifetime (7140 s in the example above): the
                // raw data object under the bare token, and expireInfo under "token:" + token.
                // logOut shortens both.
                redisTemplate.opsForValue().set(token, jsonObject.getJSONObject("data"), expire - 60, TimeUnit.SECONDS);
                redisTemplate.opsForValue().set(key, expireInfo, expire - 60, TimeUnit.SECONDS);
            } else {
                // Error replies may use code/message or errorCode/errorMessage, and each pair is
                // checked separately. A missing or non-numeric code makes parseInt throw, which
                // ends as failure 303.
                int errorCode = 0;
                if (jsonObject.containsKey("code")) {
                    errorCode = Integer.parseInt(jsonObject.getString("code"));
                } else {
                    errorCode = Integer.parseInt(jsonObject.getString("errorCode"));
                }

                String errorMessage = "";
                if (jsonObject.containsKey("message")) {
                    errorMessage = jsonObject.getString("message");
                } else {
                    errorMessage = jsonObject.getString("errorMessage");
                }

                loginResponse.addFailure(errorCode, errorMessage);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            loginResponse.addFailure(303, ex.getMessage());
        }
        return loginResponse;
    }

    /**
     * Gets a new token by replaying the password that checkLogin stored under this username,
     * posting it to the platform endpoint. A missing or empty stored value gives failure 1 without
     * any remote call. The new token is only placed in the response; nothing is written back to
     * Redis.
     */
    @Override
    public MyLoginResponse freshToken(String username) {
        MyLoginResponse loginResponse = new MyLoginResponse();
        // An entry older than the six-hour lifetime set in checkLogin is gone, so get returns
        // null.
        Object storedPassword = redisTemplate.opsForValue().get(username);
        String password = storedPassword != null ? storedPassword.toString() : null;
        if(password!=null&&!password.equals("")) {
            try {
                String url = uisConfigServiceImpl.getUISURL() + "/manager/Oauth/accesstokenFromPlatform";
                String appkey = uisConfigServiceImpl.getAppkey();
                String appsecret = uisConfigServiceImpl.getAppsecret();

                Map<Object, Object> formParams = new HashMap<Object, Object>();

                formParams.put("appkey", appkey);
                formParams.put("appsecret", appsecret);
                formParams.put("grant_type", "password");
                formParams.put("username", username);
                formParams.put("password", password);
                Map<Object, Object> headerParams = new HashMap<Object, Object>();

                if (uisConfigServiceImpl.getVersion().equals("2.0")) {
                    String xService = uisConfigServiceImpl.getXservice();
                    headerParams.put("X-service", xService);
                }

                String result = HttpConnectionUtil.doPostOKHttp(url, formParams, headerParams);
                JSONObject jsonObject = JSONObject.parseObject(result);
                if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
                    // This endpoint names the token access_token, not accessToken as in
                    // checkLogin.
                    loginResponse.setToken(jsonObject.getJSONObject("data").getString("access_token"));
                    loginResponse.setUsername(username);
                } else {
                    // Only errorCode and errorMessage are read here; if errorCode is absent,
                    // parseInt throws and the catch reports failure 303.
                    loginResponse.addFailure(Integer.parseInt(jsonObject.getString("errorCode")), jsonObject.getString("errorMessage"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                loginResponse.addFailure(303, ex.getMessage());
            }
        }else{
            loginResponse.addFailure(1, "用户密码不存在");
        }
        return loginResponse;
    }

    /**
     * Logs in by certificate serial number (grant_type ca_sn), with no captcha check and no
     * X-service header. On success it reads the region from the user profile and then notifies the
     * callback URL taken from the reply. Unlike checkLogin, it writes nothing to Redis.
     */
    @Override
    public MyLoginResponse checkLoginByCA(String sn) {
        MyLoginResponse loginResponse = new MyLoginResponse();
        try {
            String url = uisConfigServiceImpl.getUISURL() + "/manager/Oauth/accesstokenFromPlatform";
            String appkey = uisConfigServiceImpl.getAppkey();
            String appsecret = uisConfigServiceImpl.getAppsecret();

            Map<Object, Object> formParams = new HashMap<Object, Object>();

            formParams.put("appkey", appkey);
            formParams.put("appsecret", appsecret);
            formParams.put("grant_type", "ca_sn");
            formParams.put("ca_sn", sn);
            Map<Object, Object> headerParams = new HashMap<Object, Object>();

            String result = HttpConnectionUtil.doPostOKHttp(url, formParams, headerParams);
            JSONObject jsonObject = JSONObject.parseObject(result);
            String status = jsonObject.getString("status");
            String token = "";
            String username = "";
            String rname = "";
            String callbackUrl = "";

            if ("OK".equalsIgnoreCase(status)) {
                token = jsonObject.getJSONObject("data").getString("access_token");
                username = jsonObject.getJSONObject("data").getString("username");
                rname = username;

                // For version 2.0 rname stays equal to username; other versions read rname from
                // the reply.
                if(!uisConfigServiceImpl.getVersion().equals("2.0")){
                    rname = jsonObject.getJSONObject("data").getString("rname");
                }

                loginResponse.setRname(rname);
                loginResponse.setToken(token);
                loginResponse.setUsername(username);

                SysUser sysUser = this.querySysUserByToken(token);
                loginResponse.setRegionCode(sysUser.getXzqdm());

                //回调服务端token登录状态
                callbackUrl = jsonObject.getJSONObject("data").getString("callback_url");
                // The fixed path is appended to whatever callback_url holds, so a callback_url of
                // base becomes base/SSO/accesstoken.
                callbackUrl = callbackUrl + "/SSO/accesstoken";

                JSONObject callBackJson = new JSONObject();
                callBackJson.put("access_token", token);
                callBackJson.put("username", username);
                // This runs after the response fields are set, so if the post throws, the response
                // keeps its token and username and also gets failure 303.
                HttpConnectionUtil.postForJSON(callbackUrl, callBackJson);
            } else {

                int errorCode = Integer.parseInt(jsonObject.getString("errorCode"));
                String errorMessage = jsonObject.getString("errorMessage");
                loginResponse.addFailure(errorCode, errorMessage);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            loginResponse.addFailure(303, ex.getMessage());
        }
        return loginResponse;
    }

    /**
     * Shortens the two Redis entries checkLogin created to five seconds instead of deleting them,
     * then asks UIS to end the session. The hasKey checks skip tokens that have no cached entry.
     * The remote post sends null headers, and nothing here catches an unchecked exception it
     * raises.
     */
    @Override
    public void logOut(String token) {
        Map<Object, Object> formParams = new HashMap<Object, Object>();

        String key = "token:" + token;
        if(redisTemplate.hasKey(token)){
            redisTemplate.expire(token, 5,TimeUnit.SECONDS);
        }
        if(redisTemplate.hasKey(key)){
            redisTemplate.expire(key, 5,TimeUnit.SECONDS);
        }

        String url = uisConfigServiceImpl.getUISURL() + "/manager/Oauth/sessionLogout";
        String appkey = uisConfigServiceImpl.getAppkey();
        formParams.put("token", token);
        formParams.put("appkey", appkey);
        HttpConnectionUtil.doPostOKHttp(url, formParams, null);
    }

    /**
     * Takes id from the first element of the data array. A null token or a non-OK status throws
     * TokenInvalidException.
     */
    @Override
    public String queryUserIdByToken(String token) throws Exception {
        if (token == null)
            throw new TokenInvalidException();
        JSONObject userJSON = uisRestAPIServiceImpl.getUserInfo(token);
        if(!"OK".equals(userJSON.getString("status"))) {
            throw new TokenInvalidException();
        }

        JSONObject userObj = userJSON.getJSONArray("data").getJSONObject(0);

        Long userId   = userObj.getLong("id");
        return userId.toString();
    }

    /**
     * Picks the REST client by configured version. Both replies go through
     * parseSysUserByUISJSONObject, which accepts data as a single object or as an array.
     */
    @Override
    public SysUser querySysUserByToken(String token) throws Exception {
        if (token == null)
            throw new TokenInvalidException();
        SysUser sysUer = null;
        JSONObject userJSON = null;
        //获取用户信息
        if(uisConfigServiceImpl.getVersion().equals("2.0")) {
            userJSON = uisRestAPIServiceV2Impl.getUserInfo(token);
            sysUer = this.parseSysUserByUISJSONObject(userJSON);
        }else{
            userJSON = uisRestAPIServiceImpl.getUserInfo(token);
            sysUer = this.parseSysUserByUISJSONObject(userJSON);
        }

        return sysUer;
    }

    @Override
    public JSONObject querySysUserInfoByToken(String token) throws Exception {
        if (token == null) {
            throw new TokenInvalidException();
        }

        // Returns the raw first user object; a non-OK reply is printed to standard output before
        // TokenInvalidException is thrown.
        JSONObject userJSON = uisRestAPIServiceImpl.getUserInfo(token);
        if (!"OK".equals(userJSON.getString("status"))) {
            System.out.println(userJSON);
            throw new TokenInvalidException();
        }
        JSONObject userObj = userJSON.getJSONArray("data").getJSONObject(0);

        return userObj;
    }

    @Override
    public SysUser querySysUserById(String token, String userIdStr) throws Exception {
        if(token==null)
            throw new TokenInvalidException();
        // There is no status check here; parseSysUserByUISJSONObject throws TokenInvalidException
        // if the reply is not OK.
        JSONObject userJSON = uisRestAPIServiceImpl.getUserById(token, userIdStr);
        SysUser sysUer = this.parseSysUserByUISJSONObject(userJSON);
        return sysUer;
    }

    /**
     * Builds the profile fields for a token without throwing: non-OK replies and exceptions both
     * come back as failures.
     */
    @Override
    public MyLoginResponse queryUserMenusByToken(String token, int systemId) {
        MyLoginResponse loginResponse = new MyLoginResponse();
        try{
            if (uisConfigServiceImpl.getVersion().equals("2.0")) {
                JSONObject userJSON = uisRestAPIServiceV2Impl.getUserInfo(token);
                if(!"OK".equals(userJSON.getString("status"))) {
                    System.out.println(userJSON);
                    // Here getIntValue returns 0 when the chosen key is absent, so a reply with
                    // neither code field still gives failure 0 instead of throwing.
                    int errCode = userJSON.containsKey("code") ? userJSON.getIntValue("code") : userJSON.getIntValue("errorCode");
                    String errMsg = userJSON.containsKey("message") ? userJSON.getString("message") : userJSON.getString("errorMessage");
                    loginResponse.addFailure(errCode, errMsg);
                    return loginResponse;
                }
                // The V2 reply holds one user object under data, with the login in name and a
                // single region in regioncode.
                JSONObject userObj = userJSON.getJSONObject("data");
                userObj.getString("orgIds");
                String userXZQH = userObj.getString("regioncode");
                userObj.getString("phonework");
                String username = userObj.getString("name");
                String rname = userObj.getString("rname");
                String userId = userObj.getString("id");

                loginResponse.setUserId(userId);
                loginResponse.setUsername(username);
                loginResponse.setAlisname(username);
                loginResponse.setRname(rname);
                loginResponse.setRegionCode(userXZQH);
            } else {
                //获取用户信息
                JSONObject userJSON = uisRestAPIServiceImpl.getUserInfo(token);

                if (!"OK".equals(userJSON.getString("status"))) {
                    int errCode  = userJSON.getIntValue("errorCode");
                    String errMsg =userJSON.getString("errorMessage") ;
                    loginResponse.addFailure(errCode,errMsg);
                    return loginResponse;

                }

                // The V1 reply is an array, so its first user is used. Its region codes are joined
                // with commas, so codes A and B give regionCode "A,B", and an empty regions array
                // leaves it null.
                JSONObject userObj = userJSON.getJSONArray("data").getJSONObject(0);
                String username = userObj.getString("username");
                String rname = userObj.getString("rname");
                //  用户可能有多个权限（行政区划代码），使用逗号分隔
                JSONArray regionArray = userObj.getJSONArray("regions");
                String userXZQH = null;
                for (int i = 0; i < regionArray.size(); i++) {
                    String xzqhdm = regionArray.getJSONObject(i).getString("code");
                    if(StringUtils.isEmpty(userXZQH))
                        userXZQH = xzqhdm;
                    else
                        userXZQH += "," + xzqhdm;
                }

                loginResponse.setUserId(userObj.getString("id"));
                loginResponse.setUsername(username);
                loginResponse.setAlisname(username);
                loginResponse.setRname(rname);
                loginResponse.setRegionCode(userXZQH);
            }
        }catch(Exception ex){
            loginResponse.addFailure(303, ex.getMessage());
        }
        return loginResponse;
    }

    /**
     * MD5-hashes the password as UTF-8 before sending it to the version 1 client. changeUserPwd
     * below sends the password unchanged.
     */
    @Override
    public JSONObject modifyUserPwd(String token, String uderName, String userid, String password) throws Exception {
        String mdwPwd = Md5Utils.getMD5Str(password, "utf-8");
        JSONObject resultJson = uisRestAPIServiceImpl.modifyUserPwd(uderName,userid,mdwPwd, token);
        return resultJson;
    }

    @Override
    public JSONObject changeUserPwd(String token, String uderName, String userid, String password) throws Exception {
        JSONObject resultJson = uisRestAPIServiceImpl.modifyUserPwd(uderName,userid,password, token);
        return resultJson;
    }

    /**
     * Converts a UIS user-info reply into a SysUser. A reply whose status is not OK is printed and
     * then rejected with TokenInvalidException. When data is an array, its first element is used.
     */
    private SysUser parseSysUserByUISJSONObject(JSONObject userJSON) {
        if (!"OK".equals(userJSON.getString("status"))) {
            System.out.println(userJSON.toString());
            throw new TokenInvalidException();
        }

        Object dataObj = userJSON.get("data");
        JSONObject userObj = null;
        if (dataObj instanceof JSONObject) {
            userObj = (JSONObject) dataObj;
        } else {
            JSONArray objAarry = (JSONArray) dataObj;
            userObj = objAarry.size() > 0 ? objAarry.getJSONObject(0) : null;
        }

        //	多机构
        JSONArray orgArray = userObj.getJSONArray("organizations");
        // Organization codes are joined with commas into deptId, so o1 and o2 give "o1,o2"; an
        // empty array leaves deptId empty.
        String orgCodes = "";
        for (int i = 0; i < orgArray.size(); i++) {
            JSONObject orgObj = orgArray.getJSONObject(i);
            String code = orgObj.getString("code");
            if (StringUtils.isEmpty(orgCodes))
                orgCodes = code;
            else
                orgCodes += "," + code;
        }
        Long userId = userObj.getLong("id");
        String username = userObj.getString("username");
        String userRealName = userObj.getString("rname");

        // telphone and password stay empty strings when the reply lacks them.
        String tel = "";
        String password="";

        if (ObjectUtil.isNotNull(userObj.getString("telphone"))){
            tel= userObj.getString("telphone");
        }
        if (ObjectUtil.isNotNull(userObj.getString("password"))){
            password= userObj.getString("password");
        }

        JSONArray regionArray = userObj.getJSONArray("regions");
        String userXZQH = null;
        String xzqdm= "";
        for (int i = 0; i < regionArray.size(); i++) {
            String xzqhdm = regionArray.getJSONObject(i).getString("code");
            if(StringUtils.isEmpty(userXZQH))
                userXZQH = xzqhdm;
            else
                userXZQH += "," + xzqhdm;
            // Only the last region code survives in xzqdm, so for regions A then B the user's
            // region is B before mapping. With no regions, the empty string is passed to the
            // mapping.
            xzqdm =xzqhdm;
        }
        //第三方接入系统时，需要根据实际情况将UIS回传的行政区划代码映射到平台行政区划编码
        xzqdm = regionMappingConfig.getMappedRegionCode(xzqdm);


        SysUser sysUer = new SysUser();
        sysUer.setId(userId.toString());
        sysUer.setUsername(username);
        sysUer.setAlisname(userRealName);
        sysUer.setXzqdm(xzqdm);
        sysUer.setDeptId(orgCodes);
        sysUer.setTel(tel);
        sysUer.setPassword(password);
        // Each role element is deserialized into SimpleRole and collected in a HashSet, so
        // duplicates collapse according to SimpleRole's equals and hashCode. When the roles key is
        // absent, the set stays empty.
        Set<SimpleRole> roles = new HashSet<>();
        if (userObj.containsKey("roles")) {
            JSONArray rolesArray = userObj.getJSONArray("roles");
            for(int i=0;i<rolesArray.size();i++) {
                SimpleRole simpleRole = (SimpleRole) rolesArray.getObject(i, SimpleRole.class);
                roles.add(simpleRole);
            }
        }
        sysUer.setRoles(roles);
        return sysUer;
    }
}
