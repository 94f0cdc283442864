package com.briravio.guoguo.babylib.http;

import com.briravio.guoguo.babylib.ui.AppState;

import app.resources.StringIds;
import app.resources.util.MainHandler;
import app.resources.util.NetworkUtil;
import app.resources.util.ToastUtil;

import h.a0;
import h.c0;
import h.u;

import java.io.IOException;

public class NetworkInterceptor implements u {
	
	@Override
	public c0 a(u.a chain) throws IOException {
		a0 request = chain.a();
		// When connected, the request is passed on unchanged.
		if(NetworkUtil.isConnected(AppState.context)){
			return chain.e(request);
		}
		//没网络拦截
		ToastUtil.log("没有网络呀。。。。。。。。。。。。。。");
		// The offline toast is posted through MainHandler instead of being shown from the calling
		// thread.
		MainHandler.get().post(new Runnable()  {
			@Override
			public void run() {
				ToastUtil.show(StringIds.offline);
			}
		});
		chain.call().cancel();
		return chain.e(request);
	}
}
