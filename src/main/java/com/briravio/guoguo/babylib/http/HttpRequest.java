package com.briravio.guoguo.babylib.http;

import android.text.TextUtils;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import app.resources.util.AnalyticsUtil;
import app.resources.util.JsonUtil;
import app.resources.util.ToastUtil;

import e.a.f_2;
import e.a.j_2;

import h.b0;
import h.d0;

import java.lang.reflect.Type;
import java.util.Map;

import k.m;

public class HttpRequest {

	protected b0 createRequestBody(Map params) {
		return JsonRequestBodyFactory.create(params);
	}

	protected void subscribeJson(f_2<d0> observable, j_2 observer, final Type type) {
		observable.m(e.a.s.a.b())
				.h(e.a.m.b.a.a())
				.g(new e.a.p.d_2<d0, MdlBaseHttpResp>() {
					@Override
					public MdlBaseHttpResp apply(d0 responseBody) {
						// The body is trimmed so the exact substrings below can match.
						String str = responseBody.D().trim();
						ToastUtil.log("-----------服务器返回--apply:%s", str);
						// An empty-string or null "result" is cut out, so Data stays null instead
						// of being parsed into the target type. This only matches with no spaces
						// around the colon.
						MdlBaseHttpResp result = JsonUtil.fromJson(str.replace(",\"result\":\"\"", "").replace(",\"result\":null", ""),
								type);
						return result;
					}
				})
				.a(observer);
	}

	protected void subscribeWithToken(f_2<m<MdlBaseHttpResp>> observable, j_2 updateWidgetListObserver, final Type type) {
		observable.m(e.a.s.a.b())
				.h(e.a.m.b.a.a())
				.g(new e.a.p.d_2<m<MdlBaseHttpResp>, MdlBaseHttpResp>() {
					@Override
					public MdlBaseHttpResp apply(m<MdlBaseHttpResp> listObjectRetrofit) {
						// A non-empty Authorization response header is saved and handed to
						// ApiClient, so later requests carry it.
						String authorization = listObjectRetrofit.f().v("Authorization");
						if (!TextUtils.isEmpty(authorization)) {
							ToastUtil.log("这里设定了jwt");
							AnalyticsUtil.saveToken(authorization);
							ApiClient.getInstance().setToken(authorization);
						}
						// The body is re-serialized and parsed again with the given type, so Data
						// gets the concrete type.
						MdlBaseHttpResp result = JsonUtil.fromJson(JsonUtil.toJson(listObjectRetrofit.a()), type);
						return result;
					}
				})
				.a(updateWidgetListObserver);
	}

}
