/*
 * Base class whose helpers build JSON request bodies and subscribe Retrofit observables. The
 * request runs on the io scheduler, the observer receives results on the Android main thread, and
 * each reply is turned into an MdlBaseHttpResp of the Type the caller passes.
 */
package com.briravio.guoguo.babylib.http;

import android.text.TextUtils;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import app.resources.util.AnalyticsUtil;
import app.resources.util.JsonUtil;
import app.resources.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.lang.reflect.Type;
import java.util.Map;

import retrofit2.Response;

public class HttpRequest {

	protected RequestBody createRequestBody(Map params) {
		return JsonRequestBodyFactory.create(params);
	}

	/**
	 * Before parsing, the raw body has ,"result":"" and ,"result":null removed, so an empty result
	 * leaves Data null instead of failing to convert "" to the target type. For example,
	 * {"code":0,"result":""} becomes {"code":0}. Only these exact spellings without spaces are
	 * matched.
	 */
	protected void subscribeJson(Observable<ResponseBody> observable, Observer observer, final Type type) {
		observable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.map(new io.reactivex.functions.Function<ResponseBody, MdlBaseHttpResp>() {
					@Override
					public MdlBaseHttpResp apply(ResponseBody responseBody) throws Exception {
						String str = responseBody.string().trim();
						ToastUtil.log("-----------服务器返回--apply:%s", str);
						MdlBaseHttpResp result = JsonUtil.fromJson(str.replace(",\"result\":\"\"", "").replace(",\"result\":null", ""),
								type);
						return result;
					}
				})
				.subscribe(observer);
	}

	/**
	 * A non-empty Authorization response header is saved and pushed into ApiClient, so later
	 * requests send it. The body is then serialised back to JSON and parsed with the given type,
	 * so Data is rebuilt as that concrete type.
	 */
	protected void subscribeWithToken(Observable<Response<MdlBaseHttpResp>> observable, Observer updateWidgetListObserver, final Type type) {
		observable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.map(new io.reactivex.functions.Function<Response<MdlBaseHttpResp>, MdlBaseHttpResp>() {
					@Override
					public MdlBaseHttpResp apply(Response<MdlBaseHttpResp> listObjectRetrofit) {
						String authorization = listObjectRetrofit.headers().get("Authorization");
						if (!TextUtils.isEmpty(authorization)) {
							ToastUtil.log("这里设定了jwt");
							AnalyticsUtil.saveToken(authorization);
							ApiClient.getInstance().setToken(authorization);
						}
						MdlBaseHttpResp result = JsonUtil.fromJson(JsonUtil.toJson(listObjectRetrofit.body()), type);
						return result;
					}
				})
				.subscribe(updateWidgetListObserver);
	}

}
