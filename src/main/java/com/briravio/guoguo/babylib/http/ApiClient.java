package com.briravio.guoguo.babylib.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.resources.StringIds;
import app.resources.config.ApiConfig;
import app.resources.util.AnalyticsUtil;
import app.resources.util.ResUtil;
import app.resources.util.StringUtil;

import h.a0;
import h.c0;
import h.l;
import h.m;
import h.t;
import h.u;
import h.x;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import k.n;
import k.q.a.h_2;

public class ApiClient {

	/**
	 * Computed once when the class loads.
	 */
	private static final String USER_AGENT = StringUtil.getUserAgent();

	/**
	 * This is read from storage once. setToken replaces it only in memory.
	 */
	private String token = AnalyticsUtil.getToken();

	/**
	 * The holder class makes the JVM create the single instance on the first call.
	 */
	public static ApiClient getInstance() {
		return ApiClient.InstanceHolder.INSTANCE;
	}

	/**
	 * Returns null until init has been called.
	 */
	public n getRetrofit() {
		return retrofit;
	}

	// -------------- private --------------
	private n retrofit;

	private ApiClient() {
	}

	/**
	 * Builds the client once. init must run before getRetrofit is used.
	 */
	public void init() {
		// 储存请求得到的Cookie
		m cookieJar = new m() {
			private final Map<String, List<l>> cookieStore = new HashMap<String, List<l>>();

			// Each host's stored list is replaced in full by the latest cookies.
			@Override
			public void b(t url, List<l> cookies) {
				String host = url.l();
				if (cookieStore.get(host) != null) {
					cookieStore.remove(host);
				}
				cookieStore.put(host, cookies);
			}

			@Override
			public List<l> a(t url) {
				// An unknown host gets a new empty list, never null.
				List<l> cookies = cookieStore.get(url.l());
				return cookies != null ? cookies : new ArrayList<l>();
			}
		};

		// The token field is read on every request, so setToken takes effect without calling init
		// again.
		u authInterceptor = new u() {
			@Override
			public c0 a(u.a chain) throws IOException {
				//获取原始的请求调用类
				a0 originalRequest = chain.a();

				//重构新请求调用类
				a0.a requestBuilder = originalRequest.g()
						.c("User-Agent", USER_AGENT)
						.c("Authorization", token)
						.c("Accept-Language", ResUtil.getString(StringIds.language))
						.e(originalRequest.f(), originalRequest.a());
				return chain.e(requestBuilder.b());
			}
		};

		// Lenient parsing. Calendar and its subclasses go through CalendarSerializer, and dates
		// use "yyyy-MM-dd HH:mm:ss".
		Gson gson = new GsonBuilder().setLenient().registerTypeHierarchyAdapter(Calendar.class, new CalendarSerializer())
				.setDateFormat("yyyy-MM-dd HH:mm:ss").create();

		h.h0.a loggingInterceptor = new h.h0.a(new HttpLogger());
		loggingInterceptor.d(h.h0.a.a_2.BODY);
		x.b client = new x.b();
		// Each of these three limits is 10000 ms, or 10 seconds.
		client.e(10000, TimeUnit.MILLISECONDS);
		client.f(10000, TimeUnit.MILLISECONDS);
		client.c(10000, TimeUnit.MILLISECONDS);

		client.a(new NetworkInterceptor());
		// 添加头用的
		client.a(authInterceptor);
		// 日志拦截器
		client.a(loggingInterceptor);
		// 存储cookie
		client.d(cookieJar);
		// 得到OkHttp客户端
		x okClient = client.b();

		// 初始化Retrofit
		n.b builder = new n.b();
		// 设置访问域名
		builder.c(ApiConfig.BASE_URL);
		// 设置OkHttp客户端
		builder.g(okClient);
		builder.b(k.r.a.a.e(gson));
		builder.a(h_2.d());
		// 创建Retrofit
		retrofit = builder.e();
	}

	private static final class InstanceHolder {
		static final ApiClient INSTANCE = new ApiClient();
	}

	public void setToken(String token) {
		this.token = token;
	}
}
