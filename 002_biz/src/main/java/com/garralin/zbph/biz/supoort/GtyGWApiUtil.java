/*
 * Client for a remote data service that authenticates with a token: it queries data results and
 * import logs, requests temporary storage addresses, submits files for import and runs cloud data
 * queries. getToken caches the token JSON (accessToken and expireTime) in Redis and fetches a new
 * one from appKey and appSecret when none is cached or it is about to expire. getRequest adds that
 * token as the "sysToken" header on every business call. getRes requires the reply's "status" to
 * be true and returns its "data", either as a JSONObject or converted to the requested class.
 * Business ids are chosen by comparing the caller's type with XmxxType values.
 */
package com.garralin.zbph.biz.supoort;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.biz.constant.base.XmxxType;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class GtyGWApiUtil {
	private final static Logger log = LoggerFactory.getLogger(GtyGWApiUtil.class);

	@Autowired
	private RedisTemplate redisTemplate;

	/**
	 * A single Redis key is shared by every instance that uses the same Redis. It is written
	 * without a TTL, so expiry is judged only from the stored expireTime.
	 */
	private final String GTY_TOKEN = "gty_token";


	@org.springframework.beans.factory.annotation.Value("${project.gty.dir:''}")
	protected String gtyDir;

	@org.springframework.beans.factory.annotation.Value("${gty.base.url:https://www.landcloud.org.cn:9553}")
	protected String gtyUrl;

	@org.springframework.beans.factory.annotation.Value("${gty.token.url:/mdc/v2/auth/tokenByKey}")
	protected String gtyTokenUrl;

	@org.springframework.beans.factory.annotation.Value("${gty.store.url:/mdc/v2/storage/tempurl}")
	protected String gtyStore;

	@org.springframework.beans.factory.annotation.Value("${gty.notice.url:/mdc/v2/taskData/gty}")
	protected String noticeStore;

	@org.springframework.beans.factory.annotation.Value("${gty.import.log.url:/mdc/v2/taskData/import/log}")
	protected String importLog;

	@org.springframework.beans.factory.annotation.Value("${gty.queryresult.url:/mdc/v2/taskData/queryDataDetail2}")
	protected String queryResult;//自然资源云数据查询结果


	@org.springframework.beans.factory.annotation.Value("${gty.ak:'APP_KEY_PLACEHOLDER'}")
	protected String appKey;

	@org.springframework.beans.factory.annotation.Value("${gty.sk:'APP_SECRET_PLACEHOLDER'}")
	protected String appSecret;

	@org.springframework.beans.factory.annotation.Value("${gty.bizId.lx:'BIZ_ID_PLACEHOLDER'}")
	protected String bizIdLx;

	@org.springframework.beans.factory.annotation.Value("${gty.bizId.ys:'BIZ_ID_PLACEHOLDER'}")
	protected String bizIdYs;

	@org.springframework.beans.factory.annotation.Value("${gty.bizId.rcbgdc:'BIZ_ID_RCBGDC_PLACEHOLDER'}")
	protected String bizIdRcbgdc;

	@org.springframework.beans.factory.annotation.Value("${gty.cloudquery.add:/mdc/yn/cloudquery/add}")
	protected String cloudqueryAddUrl;// 自然资源云数据查询


	@org.springframework.beans.factory.annotation.Value("${gty.cloudquery.getresult:/mdc/yn/cloudquery/getResult}")
	protected String cloudqueryGetresultUrl;// 自然资源云数据查询结果获取

	/**
	 * 获取token
	 *
	 * @return
	 */
	public String getToken() {
		String token = null;
		Object obj = redisTemplate.opsForValue().get(GTY_TOKEN);
		if (obj != null) {
			JSONObject jsonObject = JSON.parseObject(obj.toString());
			//距过期不足5秒或已过期时更新token
			Long currTime = System.currentTimeMillis();
			Long expireTime = jsonObject.getLong("expireTime");
			// This refreshes when fewer than 5 seconds remain. For example, with expireTime
			// 1,000,000 and currTime 996,000, the sum 1,001,000 is greater, so a new token is
			// fetched.
			if (currTime + 5000l > expireTime) {
				JSONObject tokenInfo = httpGetToken();
				// If the refresh returns null, the old cache entry stays in place and this call
				// returns null.
				if (tokenInfo != null) {
					token = tokenInfo.getString("accessToken");
					redisTemplate.opsForValue().set(GTY_TOKEN, JSON.toJSONString(tokenInfo));
				}
			} else {
				token = jsonObject.getString("accessToken");
			}
		} else {
			// With nothing cached, the fetched info is used without a null check and then stored.
			JSONObject tokenInfo = httpGetToken();
			token = tokenInfo.getString("accessToken");
			redisTemplate.opsForValue().set(GTY_TOKEN, JSON.toJSONString(tokenInfo));
		}
		return token;
	}

	/**
	 * 请求获取token
	 *
	 * @return
	 */
	private JSONObject httpGetToken() {
		HttpRequest post = HttpUtil.createPost(gtyUrl + gtyTokenUrl);
		post.header("appKey", appKey);
		post.header("appSecret", appSecret);
		return (JSONObject) getRes(post.execute(), gtyTokenUrl, null);
	}

	/**
	 * gty 接口返回结果
	 *
	 * @param execute
	 * @return
	 */
	private Object getRes(HttpResponse execute, String path, Class clazz) {
		JSONObject jsonObject = JSONObject.parseObject(execute.body());
		// token接口的返回内容含有token，不写入日志
		if (!gtyTokenUrl.equals(path)) {
			log.info("gty-getRes【" + path + "】返回结果：" + JSON.toJSONString(jsonObject));
		}
		boolean status = jsonObject.getBoolean("status");
		if (!status) {
			throw new RuntimeException("gty接口【" + path + "】请求异常，" + jsonObject.getString("msg"));
		}
		// With no class given, "data" comes back as a JSONObject. Otherwise fastjson converts it,
		// for example to a String for the notice and cloud query calls.
		return clazz == null ? jsonObject.getJSONObject("data") : jsonObject.getObject("data", clazz);
	}


	private HttpRequest getRequest(String path, Method method) {
		HttpRequest request = HttpUtil.createRequest(method, gtyUrl + path);
		// Every business request goes through getToken first, which can cause a call to the token
		// endpoint before the actual request.
		request.header("sysToken", getToken());
		log.info("请求地址:{}",gtyUrl + path);
		return request;
	}


	public JSONObject queryResult(String bsm, String type) {
		String biz_id = "";
		// A type matching LX by either its gty code or its internal code selects bizIdLx. Any
		// other value, including null, selects bizIdYs.
		if (XmxxType.LX.gtyType.equals(type) || XmxxType.LX.type.equals(type)) {
			biz_id = bizIdLx;
		} else {
			biz_id = bizIdYs;
		}
		HttpRequest request = getRequest(queryResult, Method.POST);
		request.form("bizId", biz_id);
		request.form("bsm", bsm);
		return (JSONObject) getRes(request.execute(), queryResult, null);
	}

	public JSONObject getImportResult(String id) {
		// The id is appended to the query string without encoding. The full path, including the
		// id, is also the label used in logs and error messages.
		String importLogWithParam = importLog + "?id=" + id;
		HttpRequest request = getRequest(importLogWithParam, Method.GET);
		return (JSONObject) getRes(request.execute(), importLogWithParam, null);
	}

	/**
	 * 预存地址
	 *
	 * @return
	 */
	public JSONObject getTempUrl() {
		HttpRequest request = getRequest(gtyStore, Method.POST);
		// The body is a fixed JSON document, so every call asks for the same kind of storage
		// address.
		request.body("{\"type\":\"gty\"}");
		return (JSONObject) getRes(request.execute(), gtyStore, null);
	}

	/**
	 * 入库接口
	 *
	 * @return
	 */
	public String notice(String readUrl, String fileName, String filemd5, String type) {
		String biz_id = "";
		// Unlike queryResult, a type matching none of LX, YS or RCBGDC leaves bizId as an empty
		// string in the request.
		if (XmxxType.LX.gtyType.equals(type) || XmxxType.LX.type.equals(type)) {
			biz_id = bizIdLx;
		} else if (XmxxType.YS.gtyType.equals(type) || XmxxType.YS.type.equals(type)) {
			biz_id = bizIdYs;
		} else if (XmxxType.RCBGDC.gtyType.equals(type) || XmxxType.RCBGDC.type.equals(type)) {
			biz_id = bizIdRcbgdc;
		}
		HttpRequest request = getRequest(noticeStore, Method.POST);
		HashMap<String, String> map = new HashMap<>();
		map.put("bizId", biz_id);
		map.put("filePath", readUrl);
		map.put("fileName", fileName);
		map.put("hash", filemd5);
		map.put("updateType", "0");
		request.body(JSON.toJSONString(map));
		log.info("gty-notice【{}】",JSON.toJSONString(map));
		return (String) getRes(request.execute(), noticeStore, String.class);
	}

	/**自然资源云数据查询
	 * @return
	 */
	public String getCloudQueryAdd(String wkt) {
		HttpRequest request = getRequest(cloudqueryAddUrl, Method.POST);
		request.form("wkt", wkt);
		return (String) getRes(request.execute(), cloudqueryAddUrl, String.class);
	}

	/**获取自然资源云数据查询结果
	 * @return
	 */
	public String getResultCloudQuery(String requestId) {
		// The requestId is appended without encoding. getRes is given the bare path, so logs and
		// errors do not show the id.
		String requestUrl = cloudqueryGetresultUrl + "?requestId=" + requestId;
		HttpRequest request  = getRequest(requestUrl, Method.POST);
		return (String) getRes(request.execute(), cloudqueryGetresultUrl, String.class);
	}



}
