package com.briravio.guoguo.babylib.http;

import app.resources.util.JsonUtil;
import app.resources.util.ToastUtil;

import h.b0;
import h.v;

import java.util.Map;

public class JsonRequestBodyFactory {


	/**
	 * The params are serialized to JSON and logged before being sent as application/json.
	 */
	public static b0 create(Map params) {
		String postData = JsonUtil.toJson(params);
		ToastUtil.log("http请求参数：%s", postData);
		return b0.d(v.c("application/json"), postData);
	}

}
