/*
 * Logs users in through a remote UIS OAuth service and turns its JSON replies into MyLoginResponse
 * or SysUser objects. The service URL, appkey and appsecret are read from the sys-config table on
 * every call. Password login checks the captcha, trades the credentials for a token, fetches the
 * profile to get a region code, and caches the password in Redis under the username for six hours.
 * freshToken later reads that cached password to get a new token. Certificate login follows the
 * same path using a serial number and then posts the token to a callback URL. Every profile lookup
 * ends in parseSysUserByUISJSONObject, which builds the region code, organization codes and roles.
 */
package com.garralin.zbph.sys.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.sys.config.RegionMappingConfig;
import com.garralin.zbph.sys.dao.SysConfigRepository;
import com.garralin.zbph.sys.domain.Region;
import com.garralin.zbph.sys.domain.SimpleRole;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.dto.MyLoginResponse;
import com.garralin.zbph.sys.exception.TokenInvalidException;
import com.garralin.zbph.sys.service.BaseService;
import com.garralin.zbph.sys.service.IUISRestAPIService;
import com.garralin.zbph.sys.service.RegionService;
import com.garralin.zbph.sys.support.HttpConnectionUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(
        rollbackFor = {Exception.class}
)
public class LoginServiceUIS extends BaseService {
    @Autowired
    SysConfigRepository sysConfigDao;

    @Autowired
    @Qualifier("uisRestAPIServiceImpl")
    IUISRestAPIService uisRestAPIService;
    @Autowired
    RedisTemplate<String, String> redisTemplate;
    @Autowired
    RegionService regionService;
    @Autowired
    RegionMappingConfig regionMappingConfig;

    // Only the value "debug" changes behaviour: it lets checkLogin skip the captcha check.
    @Value(value="${project.model}")
    String mode;

    public LoginServiceUIS() {
    }

    public boolean isUISEnable() {
        // A missing config row or an empty value gives false. Otherwise the value must be "true"
        // or "uis", ignoring case, for example "UIS" gives true.
        String enableStr = sysConfigDao.queryByKey("oauth.enable")== null ? "":sysConfigDao.queryByKey("oauth.enable").getValue();
        if(!StringUtils.isEmpty(enableStr) ){
            if( "true".equalsIgnoreCase(enableStr) || "uis".equalsIgnoreCase(enableStr)){
                return true;
            }
        }
        return false;
    }


    // vCode is the captcha value that was stored and code is the value the user entered. A blank
    // vCode fails with 301 and a case-insensitive mismatch fails with 302. Any exception, such as
    // a missing config row, a network error or a null code, is caught and reported as 303 with its
    // message, so callers always get a response object.
    public MyLoginResponse checkLogin(String username, String password, String vCode, String code) {
        MyLoginResponse loginResponse = new MyLoginResponse();
        try {
            // In debug mode, a code equal to the fixed value bypasses both captcha checks. A null
            // code throws here and ends up as failure 303.
            boolean skipValidate = "debug".equalsIgnoreCase(mode) && code.equals("4567");

            if (!skipValidate) {
                if (StringUtils.isBlank(vCode)) {
                    loginResponse.addFailure(301, "验证码已过期");
                    return loginResponse;
                } else if (!vCode.equalsIgnoreCase(code)) {
                    loginResponse.addFailure(302, "验证码不正确");
                    return loginResponse;
                }
            }

            // All three config rows must exist. A missing row makes getValue throw, which becomes
            // failure 303.
            String url = sysConfigDao.queryByKey("oauth.UISURL").getValue() + "/manager/Oauth/accesstokenFromPlatform";
            String appkey = sysConfigDao.queryByKey("oauth.appkey").getValue();
            String appsecret = sysConfigDao.queryByKey("oauth.appsecret").getValue();
            Map<String, String> formParams = new HashMap<>();
            formParams.put("appkey", appkey);
            formParams.put("appsecret", appsecret);
            formParams.put("grant_type", "password");
            formParams.put("username", username);
            formParams.put("password", password);
            String result = HttpConnectionUtil.doPostOKHttp(url, formParams, null);


            JSONObject jsonObject = JSONObject.parseObject(result);
            String status = jsonObject.getString("status");
            String token = "";
            String rname = "";
            String callbackUrl = "";
            // On "OK" (ignoring case), the data object must carry access_token, rname and
            // expires_in.
            if ("OK".equalsIgnoreCase(status)) {
                token = jsonObject.getJSONObject("data").getString("access_token");
                loginResponse.setToken(token);
                rname = jsonObject.getJSONObject("data").getString("rname");
                loginResponse.setRname(rname);
                loginResponse.setUsername(username);
                loginResponse.setExpires_in(jsonObject.getJSONObject("data").getString("expires_in"));

                // The token is used at once to fetch the profile, because the login reply has no
                // region code. If this lookup throws, the response keeps the token fields already
                // set and also gets failure 303.
                SysUser sysUser = querySysUserByToken(token);
                // After this line the plain password is cached under the profile's username for
                // six hours. That is the entry freshToken reads back.
                loginResponse.setRegionCode(sysUser.getXzqdm());

                //存redis
                redisTemplate.opsForValue().set(sysUser.getUsername(), password, 6, TimeUnit.HOURS);
            } else {
                // errorCode must be a numeric string. A missing or non-numeric value throws, which
                // turns the result into failure 303.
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

    // Depends on checkLogin having cached the password within the last six hours. With no entry,
    // or an empty one, it fails with code 1 and makes no network call. On success only the token
    // and expiry are set, and no profile lookup happens.
    public MyLoginResponse freshToken(String username) {
        MyLoginResponse loginResponse = new MyLoginResponse();
        String password = redisTemplate.opsForValue().get(username);
        if (password == null || password.equals("")) {
            loginResponse.addFailure(1, "用户密码不存在");
            return loginResponse;
        }
        try {
            String url = sysConfigDao.queryByKey("oauth.UISURL").getValue() + "/manager/Oauth/accesstokenFromPlatform";
            String appkey = sysConfigDao.queryByKey("oauth.appkey").getValue();
            String appsecret = sysConfigDao.queryByKey("oauth.appsecret").getValue();
            // Username and password are URL-encoded as UTF-8, so characters such as '&' or '='
            // cannot split the form body. appkey and appsecret are inserted as they are.
            String postStr = String.format("appkey=%s&appsecret=%s&grant_type=password&username=%s&password=%s", appkey, appsecret, URLEncoder.encode(username, "UTF-8"), URLEncoder.encode(password, "UTF-8"));
            String result = HttpConnectionUtil.AccessUrl(url, postStr);
            JSONObject jsonObject = JSONObject.parseObject(result);
            String status = jsonObject.getString("status");
            if ("OK".equalsIgnoreCase(status)) {
                loginResponse.setToken(jsonObject.getJSONObject("data").getString("access_token"));
                loginResponse.setExpires_in(jsonObject.getJSONObject("data").getString("expires_in"));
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


    // Uses grant_type ca_sn, inserting sn into the form body without encoding. The reply must
    // carry username as well as the token, because no username is passed in.
    public MyLoginResponse checkLoginByCA(String sn) {
        MyLoginResponse loginResponse = new MyLoginResponse();
        try {
            String url = sysConfigDao.queryByKey("oauth.UISURL").getValue() + "/manager/Oauth/accesstokenFromPlatform";
            String appkey = sysConfigDao.queryByKey("oauth.appkey").getValue();
            String appsecret = sysConfigDao.queryByKey("oauth.appsecret").getValue();
            String postStr = String.format("appkey=%s&appsecret=%s&grant_type=ca_sn&ca_sn=%s", appkey, appsecret, sn);
            String result = HttpConnectionUtil.AccessUrl(url, postStr);
            JSONObject jsonObject = JSONObject.parseObject(result);
            String status = jsonObject.getString("status");
            String token = "";
            String username = "";
            String rname = "";
            String callbackUrl = "";
            if ("OK".equalsIgnoreCase(status)) {
                token = jsonObject.getJSONObject("data").getString("access_token");
                username = jsonObject.getJSONObject("data").getString("username");
                rname = jsonObject.getJSONObject("data").getString("rname");
                loginResponse.setRname(rname);
                loginResponse.setToken(token);
                loginResponse.setUsername(username);

                // As in checkLogin, the profile is fetched only to fill in the region code.
                SysUser sysUser = querySysUserByToken(token);
                loginResponse.setRegionCode(sysUser.getXzqdm());

                // The callback target is the reply's callback_url with "/SSO/accesstoken"
                // appended. A null callback_url gives a URL that begins with "null". If the post
                // fails, the response keeps its login fields and also gets failure 303.
                callbackUrl = jsonObject.getJSONObject("data").getString("callback_url");
                callbackUrl = callbackUrl + "/SSO/accesstoken";
                JSONObject callBackJson = new JSONObject();
                callBackJson.put("access_token", token);
                callBackJson.put("username", username);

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

    // Tells the UIS service to end the token's session. There is no catch here, so a missing
    // config row or a failed request reaches the caller as an exception.
    public void logOut(String token) {
        String url = sysConfigDao.queryByKey("oauth.UISURL").getValue() + "/manager/Oauth/sessionLogout";
        String appkey = sysConfigDao.queryByKey("oauth.appkey").getValue();
        String postStr = String.format("token=%s&appkey=%s", token, appkey);
        String result = HttpConnectionUtil.AccessUrl(url, postStr);
        JSONObject jsonObject = JSONObject.parseObject(result);
    }


    // Both a null token and a non-"OK" status throw TokenInvalidException. data is expected to be
    // an array whose first element holds a numeric id, which is returned as its decimal string.
    public String queryUserIdByToken(String token) throws Exception {

        if (token == null) {
            throw new TokenInvalidException();
        }

        JSONObject userJSON = uisRestAPIService.getUserInfo(token);

        if (!"OK".equals(userJSON.getString("status"))) {
            throw new TokenInvalidException();
        }

        JSONObject userObj = userJSON.getJSONArray("data").getJSONObject(0);
        Long userId = userObj.getLong("id");
        return userId.toString();
    }

    // Only a null token is checked here. Status checks and parsing are left to
    // parseSysUserByUISJSONObject, which throws TokenInvalidException for a non-"OK" reply.
    public SysUser querySysUserByToken(String token) throws Exception {
        if (token == null) {
            throw new TokenInvalidException();
        }
        JSONObject userJSON = uisRestAPIService.getUserInfo(token);
        SysUser sysUer = parseSysUserByUISJSONObject(userJSON);
        return sysUer;
    }



    /**
     * 根据userId和token获取用户信息
     */
    public SysUser querySysUserById(String token, String userIdStr) throws Exception {

        // userIdStr is passed on unchecked. Its validity shows only in the status that the parser
        // checks.
        if (token == null) {
            throw new TokenInvalidException();
        }


        JSONObject userJSON = uisRestAPIService.getUserById(token, userIdStr);

        SysUser sysUer = parseSysUserByUISJSONObject(userJSON);
        return sysUer;
    }


    // Never throws. Any failure, including an invalid token, becomes failure 303. rname and
    // alisname are both filled from the profile's alisname, and regionName stays unset when no
    // Region matches the code.
    public MyLoginResponse queryUserByToken(String token) {
        MyLoginResponse loginResponse = new MyLoginResponse();
        try {
            SysUser user = querySysUserByToken(token);
            Region region = regionService.queryRegionByCode(user.getXzqdm(), null);
            if (region != null) {
                loginResponse.setRegionName(region.getName());
            }
            loginResponse.setUserId(user.getId());
            loginResponse.setUsername(user.getUsername());
            loginResponse.setAlisname(user.getAlisname());
            loginResponse.setRname(user.getAlisname());
            loginResponse.setRegionCode(user.getXzqdm());
            loginResponse.setRoles(user.getRoles());
        }catch (Exception ex)
        {
            loginResponse.addFailure(303, ex.getMessage());
        }
        return loginResponse;
    }

    /**
     * 从对应的UIS系统返回的json对象中解析系统用户
     */
    private SysUser parseSysUserByUISJSONObject(JSONObject userJSON) {
        // TokenInvalidException is thrown here from a method with no throws clause, so it must be
        // unchecked. The raw reply is printed first.
        if (!"OK".equals(userJSON.getString("status"))) {
            System.out.println(userJSON.toString());
            throw new TokenInvalidException();
        }

        //获取数据对象
        Object dataObj = userJSON.get("data");
        JSONObject userObj = null;
        // Accepts data either as a single object or as an array, taking the first element of an
        // array. An empty array leaves userObj null, so the next lookup throws.
        if( dataObj instanceof  JSONObject){
            userObj = (JSONObject) dataObj;
        }else{
            JSONArray objAarry = (JSONArray) dataObj;
            userObj = objAarry.size()>0? objAarry.getJSONObject(0): null;
        }


        // Organization codes are joined with commas in the order they appear, for example codes A
        // then B give "A,B". The result becomes the user's deptId.
        JSONArray orgArray = userObj.getJSONArray("organizations");
        String orgCodes = "";
        for (int i=0;i<orgArray.size();i++) {
            JSONObject orgObj = orgArray.getJSONObject(i);
            String code = orgObj.getString("code");
            orgCodes += (i > 0 ? "," : "") + code;
        }
        String userId = userObj.getString("id");
        String username = userObj.getString("username");
        String userRealName = userObj.getString("rname");

        String regionCode = userObj.getString("regioncode");

        String tel = "";
        String password = "";
        // telphone and password default to an empty string when absent.
        if (ObjectUtil.isNotNull(userObj.getString("telphone"))) {
            tel = userObj.getString("telphone");
        }
        if (ObjectUtil.isNotNull(userObj.getString("password"))) {
            password = userObj.getString("password");
        }
        JSONArray regionArray = userObj.getJSONArray("regions");
        String userXZQH = null;
        // When regioncode is empty, the fallback happens on the last iteration, so the last listed
        // region wins. For example, regions X then Y with no regioncode give Y.
        for (int i=0;i<regionArray.size();i++) {
            String xzqhdm = regionArray.getJSONObject(i).getString("code");

            if(StringUtils.isEmpty(userXZQH) ){
                userXZQH = xzqhdm;
            }else {
                userXZQH += "," + xzqhdm;
            }
            if(StringUtils.isEmpty(regionCode) && i == regionArray.size()-1){
                regionCode = xzqhdm;
            }
        }
        // Whichever code was chosen, explicit or fallback, passes through the configured region
        // mapping before it is stored as xzqdm.
        regionCode = regionMappingConfig.getMappedRegionCode(regionCode);

        SysUser sysUer = new SysUser();
        sysUer.setId(userId.toString());
        sysUer.setUsername(username);
        sysUer.setAlisname(userRealName);
        sysUer.setXzqdm(regionCode);
        sysUer.setDeptId(orgCodes);
        sysUer.setTel(tel);
        sysUer.setPassword(password);
        Set<SimpleRole> roles = new HashSet<>();
        // Without a "roles" key, roles come from application names. Four specific application
        // names are replaced by short codes, and matching one adds that code and stops the loop.
        // For example, applications P then one of the four give {P, code}, while that listed first
        // gives only the code.
        if(!userObj.containsKey("roles")){
            JSONArray applicationArray = userObj.getJSONArray("applications");
            for (int i=0;i<applicationArray.size();i++) {
                SimpleRole simpleRole = new SimpleRole();
                String roleName = applicationArray.getJSONObject(i).getString("name");
                if(roleName.equals("新疆维吾尔自治区自然资源决策分析系统")){
                    roleName = "jcfx";
                    simpleRole.setRolename(roleName);
                    roles.add(simpleRole);
                    break;
                }
                else if(roleName.equals("新疆维吾尔自治区自然资源厅电子政务系统")){
                    roleName = "dzzw";
                    simpleRole.setRolename(roleName);
                    roles.add(simpleRole);
                    break;
                }
                else if(roleName.equals("新疆矿产资源储量综合管理系统")){
                    roleName = "kczy";
                    simpleRole.setRolename(roleName);
                    roles.add(simpleRole);
                    break;
                }
                else if(roleName.equals("自治区耕地保护动态监管系统")){
                    roleName = "gdbh";
                    simpleRole.setRolename(roleName);
                    roles.add(simpleRole);
                    break;
                }
                // Names that match none of the four are kept as the role name unchanged, and the
                // loop carries on.
                simpleRole.setRolename(roleName);
                roles.add(simpleRole);
            }
        }
        else{
            // With a "roles" key, each element is converted straight into a SimpleRole by fastjson
            // and the applications list is ignored.
            JSONArray rolesArray = userObj.getJSONArray("roles");
            for (int i=0;i<rolesArray.size();i++) {
                SimpleRole simpleRole = rolesArray.getObject(i,SimpleRole.class);
                roles.add(simpleRole);
            }
        }
        sysUer.setRoles(roles);
        return sysUer;
    }

}
