/*
 * Implements IUISRestAPIService against the same user and organisation endpoints, under the bean
 * name "uisRestAPIServiceImpl". Each public method fills a body and delegates to postUISApi2.
 * postUISApi2 takes the base URL and appkey from UISConfigServiceImpl rather than the repository,
 * adds a timestamp and posts the JSON with hutool. The token is also sent as an access_token
 * header. getVersion alone reads the repository directly.
 */
package com.garralin.zbph.sys.service.impl;

import cn.hutool.core.util.CharsetUtil;
import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.sys.dao.SysConfigRepository;
import com.garralin.zbph.sys.domain.SysConfig;
import com.garralin.zbph.sys.service.BaseService;
import com.garralin.zbph.sys.service.IUISRestAPIService;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The explicit bean name lets injection points choose this implementation among the several
 * IUISRestAPIService beans.
 */
@Service("uisRestAPIServiceImpl")
public class UISRestAPIServiceImpl extends BaseService implements IUISRestAPIService {

	@Autowired
	SysConfigRepository sysConfigDao;
	@Autowired
	UISConfigServiceImpl uisConfigServiceImpl;

	/**
	 * 获取用户信息
	 * 
	 * @param token
	 * @return
	 * @throws Exception
	 */
	@Override
	public JSONObject getUserInfo(String token) throws Exception {

		String api = "/rest/user/getUserInfo";

		JSONObject postParam = new JSONObject();
		postParam.put("token", token);

		return postUISApi2(api, postParam, token);
	}

	/**
	 * 获取用户信息 根据id
	 * 
	 * @param token
	 * @return
	 * @throws Exception
	 */
	@Override
	public JSONObject getUserById(String token, String userId) throws Exception {

		// Shares the getUserInfo endpoint; the userId field is what selects another user.
		String api = "/rest/user/getUserInfo";

		JSONObject postParam = new JSONObject();
		postParam.put("token", token);
		postParam.put("userId", userId);

		return postUISApi2(api, postParam, token);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param username
	 * @return
	 * @throws Exception
	 */

	@Override
	public JSONObject getSimpleUserInfo(String token, String username) throws Exception {

		String api = "/rest/user/getSimpleUserInfo";

		JSONObject postParam = new JSONObject();
		postParam.put("token", token);
		postParam.put("username", username);

		return postUISApi2(api, postParam, token);
	}

	/**
	 * 查询所有用户
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public JSONObject getUserList(String token) throws Exception {

		String api = "/rest/user/getUserList";

		JSONObject postParam = new JSONObject();
		postParam.put("token", token);
		// Page 1 with Integer.MAX_VALUE as the size requests the whole user list in one response.
		postParam.put("pageIndex", 1);
		postParam.put("pageSize", Integer.MAX_VALUE);

		return postUISApi2(api, postParam, token);
	}

	/**
	 * 查询机构树
	 * 
	 * @param pid
	 * @param recursive
	 * @return
	 * @throws Exception
	 */
	@Override
	public JSONObject getOrgTree(String pid, String recursive, String token) throws Exception {

		String api = "/rest/org/getOrgTree";

		JSONObject postParam = new JSONObject();
		postParam.put("pid", pid);
		postParam.put("recursive", recursive);
		postParam.put("token", token);

		return postUISApi2(api, postParam, token);
	}

//	id  	是	string	查询指定机构，不传则获取用户有权限机构
//	recursive  	是	string	递归标记，true/是/t   只查询指定结构树  false/否/f或不传  查询全部
//	username  	是	string	当前登录用户名，不传则默认为系统管理员
	@Override
	public JSONObject getOrgInfo(String id, String recursive, String username, String token) throws Exception {

		String api = "/rest/org/getOrgInfo";

		JSONObject postParam = new JSONObject();
		postParam.put("id", id);
		postParam.put("recursive", recursive);
		postParam.put("token", token);
		postParam.put("username", username);

		return postUISApi2(api, postParam, token);
	}

	@Override
	public JSONObject modifyUserPwd(String username, String id, String password, String token) throws Exception {
		String api = "/rest/user/modify";

		JSONObject postParam = new JSONObject();
		// The password travels inside the nested "user" object, next to id and username.
		JSONObject userJson = new JSONObject();
		userJson.put("id", id);
		userJson.put("username", username);
		userJson.put("password", password);

		postParam.put("user", userJson);
		postParam.put("token", token);

		return postUISApi2(api, postParam, token);
	}

	/**
	 * Falls back to "1.0" when no "oauth.version" row exists, so callers always get a non-null
	 * string.
	 */
	@Override
	public String getVersion() {
		SysConfig config = sysConfigDao.queryByKey("oauth.version");
		return config != null?config.getValue():"1.0";
	}
	
	/**
	 * Shares postUISApi's request shape: appkey, timestamp and token on the query string, and
	 * appkey and timestamp merged ahead of the caller's keys in the body.
	 */
	private JSONObject postUISApi2(String api, JSONObject postParam, String token) throws Exception {
		JSONObject realPostParam = new JSONObject();

		String url = uisConfigServiceImpl.getUISURL() + api;

		String appkey = uisConfigServiceImpl.getAppkey();
		uisConfigServiceImpl.getAppsecret();
		// The timestamp has fourteen digits, year to second, in the JVM default zone, and is
		// reused for the URL and the body.
		String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

		url = String.format("%s?appkey=%s&timestamp=%s&token=%s", url, appkey, timestamp, token);

		realPostParam.put("appkey", appkey);
		realPostParam.put("timestamp", timestamp);

		// Caller keys are copied last, so a caller-supplied "appkey" or "timestamp" replaces the
		// generated one.
		if (postParam != null) {
			for (String key : postParam.keySet()) {
				realPostParam.put(key, postParam.get(key));
			}
		}
	  
	  // The body is sent as a UTF-8 JSON string, and execute().body() returns the response text
	  // whatever the HTTP status.
	  String result = HttpRequest.post(url).header("access_token", token).body(realPostParam.toJSONString())
	      .contentType("application/json").charset(CharsetUtil.CHARSET_UTF_8).execute().body();

	  // A reply that is not a JSON object makes fastjson throw instead of returning a partial
	  // result.
	  return JSONObject.parseObject(result);
	}

}
