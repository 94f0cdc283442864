/*
 * Runs first among ApiClient's interceptors. When connected, it passes the request through.
 * Otherwise it logs, posts the offline toast to the main thread, marks the call cancelled, and
 * still hands the request on down the chain.
 */
package com.briravio.guoguo.babylib.http;

import com.briravio.guoguo.babylib.ui.AppState;

import app.resources.StringIds;
import app.resources.util.MainHandler;
import app.resources.util.NetworkUtil;
import app.resources.util.ToastUtil;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class NetworkInterceptor implements Interceptor {
	
	@Override
	public Response intercept(Interceptor.Chain chain) throws IOException {
		Request request = chain.request();
		if(NetworkUtil.isConnected(AppState.context)){
			return chain.proceed(request);
		}
		//没网络拦截
		ToastUtil.log("没有网络呀。。。。。。。。。。。。。。");
		MainHandler.get().post(new Runnable()  {
			@Override
			public void run() {
				ToastUtil.show(StringIds.offline);
			}
		});
		chain.call().cancel();
		return chain.proceed(request);
	}
}
