/*
 * Serialises the parameter map to JSON with JsonUtil, logs it, and wraps it as an application/json
 * request body.
 */
package com.briravio.guoguo.babylib.http;

import app.resources.util.JsonUtil;
import app.resources.util.ToastUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.Map;

public class JsonRequestBodyFactory {


	public static RequestBody create(Map params) {
		String postData = JsonUtil.toJson(params);
		ToastUtil.log("http请求参数：%s", postData);
		return RequestBody.create(MediaType.parse("application/json"), postData);
	}

}
