/*
 * Sends each OkHttp log line to ToastUtil.log under a fixed prefix.
 */
package com.briravio.guoguo.babylib.http;

import app.resources.util.ToastUtil;

public class HttpLogger implements okhttp3.logging.HttpLoggingInterceptor.Logger {
	@Override
	public void log(String s) {
		ToastUtil.log("--OKHttp--message:%s", s);
	}
}
