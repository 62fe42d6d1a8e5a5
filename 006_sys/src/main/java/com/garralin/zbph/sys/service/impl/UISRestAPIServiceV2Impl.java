/*
 * Implements IUISRestAPIService under the bean name "uisRestAPIServiceV2Impl", where only
 * getUserInfo contacts the remote service. It takes the base URL and appkey from
 * UISConfigServiceImpl and posts a body holding just token and appkey. It sends no timestamp and
 * adds no query parameters.
 */
package com.garralin.zbph.sys.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.sys.dao.SysConfigRepository;
import com.garralin.zbph.sys.service.BaseService;
import com.garralin.zbph.sys.service.IUISRestAPIService;
import com.garralin.zbph.sys.support.HttpConnectionUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("uisRestAPIServiceV2Impl")
public class UISRestAPIServiceV2Impl extends BaseService implements IUISRestAPIService {

	@Autowired
	SysConfigRepository sysConfigDao;
	@Autowired
	UISConfigServiceImpl uisConfigServiceImpl;

	@Override
	public JSONObject getUserInfo(String token) throws Exception {

		String api = "/rest/user/getUserInfo";
		String appkey = uisConfigServiceImpl.getAppkey();
		String url = uisConfigServiceImpl.getUISURL() + api;

		// Unlike the other implementations, token and appkey travel only in the JSON body, not on
		// the URL.
		JSONObject postParam = new JSONObject();
		postParam.put("token", token);
		postParam.put("appkey", appkey);
		// The third argument is passed as null; the response text is parsed into a JSONObject as
		// returned.
		String jsonStr = HttpConnectionUtil.doPostOKHttpJson(url,postParam,null);
		JSONObject jsonObject = (JSONObject) JSONObject.parseObject(jsonStr);

		return jsonObject;
	}

	/**
	 * Returns null without any remote call, as do the other overrides below, so callers of this
	 * bean must check for null before reading the result.
	 */
	@Override
	public JSONObject getUserById(String token, String userId) throws Exception {
		return null;
	}

	@Override
	public JSONObject getSimpleUserInfo(String token, String username) throws Exception {
		return null;
	}

	@Override
	public JSONObject getUserList(String token) throws Exception {
		return null;
	}

	@Override
	public JSONObject getOrgTree(String pid, String recursive, String token) throws Exception {
		return null;
	}

	@Override
	public JSONObject getOrgInfo(String id, String recursive, String username, String token) throws Exception {
		return null;
	}

	@Override
	public JSONObject modifyUserPwd(String username, String id, String password, String token) throws Exception {
		return null;
	}

	/**
	 * Returns null, unlike UISRestAPIServiceImpl's "1.0" fallback, so a caller must not assume a
	 * version string.
	 */
	@Override
	public String getVersion() {
		return null;
	}
}
