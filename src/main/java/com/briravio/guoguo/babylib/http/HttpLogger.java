package com.briravio.guoguo.babylib.http;

import app.resources.util.ToastUtil;

/**
 * Each log line goes to ToastUtil.log with an OKHttp prefix.
 */
public class HttpLogger implements h.h0.a.b {
	@Override
	public void a(String s) {
		ToastUtil.log("--OKHttp--message:%s", s);
	}
}
