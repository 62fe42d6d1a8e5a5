/*
 * Sends user and organisation requests to a remote REST service. Each public method builds a JSON
 * body for one endpoint path and passes it, with the caller's token, to postUISApi. That method
 * reads the base URL, appkey and appsecret from the system config repository on every call and
 * stamps the current time. It puts appkey, timestamp and token on the query string, merges appkey
 * and timestamp into the body, posts it through HttpConnectionUtil and parses the reply into a
 * JSONObject.
 */
package com.garralin.zbph.sys.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.sys.dao.SysConfigRepository;
import com.garralin.zbph.sys.service.BaseService;
import com.garralin.zbph.sys.support.HttpConnectionUtil;
import com.garralin.zbph.sys.support.Md5Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UISRestAPIService extends BaseService {

	private static final Logger log = LoggerFactory.getLogger(UISRestAPIService.class);

	@Autowired
	SysConfigRepository sysConfigDao;
	
	
	/**
	 * 获取用户信息
	 * @param token
	 * @return
	 * @throws Exception
	 */
	public JSONObject getUserInfo(String token) throws Exception {
		
		
		String api = "/rest/user/getUserInfo";
		
		JSONObject postParam = new JSONObject();
		postParam.put("token", token);
		
		JSONObject jsonObject = postUISApi(api, postParam,token);		
		
		return jsonObject;			
	}	
	
	
	/**
	 * 获取用户信息 根据id
	 * @param token
	 * @return
	 * @throws Exception
	 */
	public JSONObject getUserById(String token,String userId) throws Exception {
		
		
		// Same endpoint as getUserInfo; only the extra userId field in the body tells the two
		// requests apart.
		String api = "/rest/user/getUserInfo";
		
		JSONObject postParam = new JSONObject();
		postParam.put("token", token);
		postParam.put("userId", userId);
		
		JSONObject jsonObject = postUISApi(api, postParam,token);		
		
		return jsonObject;			
	}
	
	/**
	 * 获取用户信息
	 * @param username
	 * @return
	 * @throws Exception
	 */

	public JSONObject getSimpleUserInfo(String token,String username) throws Exception {
		
		String api = "/rest/user/getSimpleUserInfo";
		
		JSONObject postParam = new JSONObject();
		postParam.put("token", token);
		postParam.put("username", username);
		
		JSONObject jsonObject = postUISApi(api, postParam,token);		
		
		return jsonObject;			
	}		
	
	
	/**
	 * 查询所有用户
	 * @return
	 * @throws Exception
	 */
	public JSONObject getUserList(String token) throws Exception {
		
		String api = "/rest/user/getUserList";
		
		JSONObject postParam = new JSONObject();
		postParam.put("token", token);
		// Page 1 with a page size of Integer.MAX_VALUE asks the service for every user in one
		// page.
		postParam.put("pageIndex", 1);
		postParam.put("pageSize", Integer.MAX_VALUE);
		
		JSONObject jsonObject = postUISApi(api, postParam,token);		
		
		return jsonObject;			
	}
	
	/**
	 * 查询机构树
	 * @param pid
	 * @param recursive
	 * @return
	 * @throws Exception
	 */
	public JSONObject getOrgTree(String pid,String recursive,String token) throws Exception {
		
		String api = "/rest/org/getOrgTree";
		
		JSONObject postParam = new JSONObject();
		postParam.put("pid", pid);
		postParam.put("recursive", recursive);
		postParam.put("token", token);
		
		JSONObject jsonObject = postUISApi(api, postParam,token);		
		
		return jsonObject;			
	}
	
//	id  	是	string	查询指定机构，不传则获取用户有权限机构
//	recursive  	是	string	递归标记，true/是/t   只查询指定结构树  false/否/f或不传  查询全部
//	username  	是	string	当前登录用户名，不传则默认为系统管理员
	public JSONObject getOrgInfo(String id,String recursive,String username,String token) throws Exception {
		
		String api = "/rest/org/getOrgInfo";
		
		JSONObject postParam = new JSONObject();
		postParam.put("id", id);
		postParam.put("recursive", recursive);
		postParam.put("token", token);
		postParam.put("username", username);
		
		JSONObject jsonObject = postUISApi(api, postParam,token);		
		
		return jsonObject;			
	}

	/**
	 * The id, username and password are nested under a "user" object, while token stays at the top
	 * level of the body.
	 */
	public JSONObject modifyUserPwd(String username,String id, String password, String token) throws Exception {
		String api = "/rest/user/modify";
		
		JSONObject postParam = new JSONObject();
		JSONObject userJson = new JSONObject();
		userJson.put("id", id);
		userJson.put("username", username);
		userJson.put("password", password);
		
		postParam.put("user",userJson);
		postParam.put("token", token);
		
		JSONObject jsonObject = postUISApi(api, postParam,token);		
		
		return jsonObject;	
	}

	private JSONObject postUISApi(String api,JSONObject postParam,String token) throws Exception {
		
		// The api path starts with "/", so the configured base URL is expected to end without a
		// trailing slash, or the joined URL gets a double slash.
		String url = sysConfigDao.queryByKey("oauth.UISURL").getValue() + api;

		String appkey = sysConfigDao.queryByKey("oauth.appkey").getValue();
		String appsecret = sysConfigDao.queryByKey("oauth.appsecret").getValue();
		// Fourteen digits, year through second, in the JVM's default time zone; the same string
		// goes into both the query string and the body.
		String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		
		// The values are inserted as they are, without URL encoding, so the token is sent both
		// here and in the body when the caller put it there.
		url = String.format("%s?appkey=%s&timestamp=%s&token=%s", url,appkey,timestamp,token);
		//TODO 计算签名
		Md5Utils.getMD5Str16(appsecret,"utf-8");
		
		JSONObject realPostParam = new JSONObject();
		realPostParam.put("appkey", appkey);
		realPostParam.put("timestamp", timestamp);
		
		// Caller keys are copied after appkey and timestamp, so a caller key with either name
		// overwrites the generated value.
		if (postParam != null) {
			for (String key : postParam.keySet()) {
				realPostParam.put(key, postParam.get(key));
			}
		}
		
		// Only key names are logged, so values such as token or password stay out of the log.
		log.info("postUISApi api:{},param keys:{}",api,realPostParam.keySet());
		String result =HttpConnectionUtil.postForJSON(url,realPostParam);
		JSONObject jsonObject = (JSONObject) JSONObject.parseObject(result);
		
		return jsonObject;
	}

	
	

}
