/*
 * Keeps a single process-wide Retrofit. init() builds it on an OkHttp client with 10-second
 * timeouts, an in-memory cookie store per host, a connectivity check, header injection, body
 * logging, a lenient Gson converter and an RxJava2 call adapter. getRetrofit returns null until
 * init has run. The token starts from AnalyticsUtil and is replaced through setToken.
 */
package com.briravio.guoguo.babylib.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.resources.StringIds;
import app.resources.config.ApiConfig;
import app.resources.util.AnalyticsUtil;
import app.resources.util.ResUtil;
import app.resources.util.StringUtil;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ApiClient {

	private static final String USER_AGENT = StringUtil.getUserAgent();

	/**
	 * authInterceptor reads this field on every request, so a token set later applies to the next
	 * request without rebuilding the client.
	 */
	private String token = AnalyticsUtil.getToken();

	/**
	 * The holder class is initialised on the first call, which creates the instance lazily; the
	 * JVM's class-initialisation rules make this single creation thread-safe.
	 */
	public static ApiClient getInstance() {
		return ApiClient.InstanceHolder.INSTANCE;
	}

	public Retrofit getRetrofit() {
		return retrofit;
	}

	// -------------- private --------------
	private Retrofit retrofit;

	private ApiClient() {
	}

	public void init() {
		// 储存请求得到的Cookie
		CookieJar cookieJar = new CookieJar() {
			private final Map<String, List<Cookie>> cookieStore = new ConcurrentHashMap<String, List<Cookie>>();

			@Override
			public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
				// Cookies are keyed only by host, and each response replaces that host's whole
				// list rather than merging into it.
				String host = url.host();
				if (cookieStore.get(host) != null) {
					cookieStore.remove(host);
				}
				cookieStore.put(host, cookies);
			}

			@Override
			public List<Cookie> loadForRequest(HttpUrl url) {
				List<Cookie> cookies = cookieStore.get(url.host());
				// A host with no stored cookies gets an empty list, never null.
				return cookies != null ? cookies : new ArrayList<Cookie>();
			}
		};

		Interceptor authInterceptor = new Interceptor() {
			@Override
			public Response intercept(Interceptor.Chain chain) throws IOException {
				//获取原始的请求调用类
				Request originalRequest = chain.request();

				//重构新请求调用类
				Request.Builder requestBuilder = originalRequest.newBuilder()
						.header("User-Agent", USER_AGENT)
						.header("Authorization", token)
						.header("Accept-Language", ResUtil.getString(StringIds.language))
						.method(originalRequest.method(), originalRequest.body());
				return chain.proceed(requestBuilder.build());
			}
		};

		// Calendar values use CalendarSerializer, and Date values use the pattern yyyy-MM-dd
		// HH:mm:ss.
		Gson gson = new GsonBuilder().setLenient().registerTypeHierarchyAdapter(Calendar.class, new CalendarSerializer())
				.setDateFormat("yyyy-MM-dd HH:mm:ss").create();

		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		OkHttpClient.Builder client = new OkHttpClient.Builder();
		client.readTimeout(10000, TimeUnit.MILLISECONDS);
		client.writeTimeout(10000, TimeUnit.MILLISECONDS);
		client.connectTimeout(10000, TimeUnit.MILLISECONDS);

		// Interceptors run in the order added: the connectivity check first, then the headers,
		// then logging, so the logged request already carries the added headers.
		client.addInterceptor(new NetworkInterceptor());
		// 添加头用的
		client.addInterceptor(authInterceptor);
		// 日志拦截器
		client.addInterceptor(loggingInterceptor);
		// 存储cookie
		client.cookieJar(cookieJar);
		// 得到OkHttp客户端
		OkHttpClient okClient = client.build();

		// 初始化Retrofit
		Retrofit.Builder builder = new Retrofit.Builder();
		// 设置访问域名
		builder.baseUrl(ApiConfig.BASE_URL);
		// 设置OkHttp客户端
		builder.client(okClient);
		builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson));
		builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
		// 创建Retrofit
		retrofit = builder.build();
	}

	private static final class InstanceHolder {
		static final ApiClient INSTANCE = new ApiClient();
	}

	public void setToken(String token) {
		this.token = token;
	}
}
