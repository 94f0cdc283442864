/*
 * Fetches the latest app version with its own Retrofit client instead of the shared ApiClient,
 * then turns the plain JSON text into a MdlBaseHttpResp carrying a MdlAppVersion. The static block
 * builds that client once per class load, and each instance creates VersionApi from it.
 * checkVersion marks an empty reply with Code 2 and otherwise parses it and sets Code 0.
 */
package app.net.service;

import android.text.TextUtils;

import app.net.api.VersionApi;

import cn.sellavia.app.android.entity.MdlAppVersion;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.http.HttpLogger;
import com.briravio.guoguo.babylib.http.HttpRequest;
import com.briravio.guoguo.babylib.http.NetworkInterceptor;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.resources.util.JsonUtil;
import app.resources.util.ToastUtil;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class VersionService extends HttpRequest {
    private VersionApi versionApi;
    private static final Retrofit retrofit;
    static {
        // Logs full request and response bodies through HttpLogger.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLogger());
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Read and connect wait up to 20 seconds; writes get only 2 seconds.
        builder.readTimeout(20000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(20000, TimeUnit.MILLISECONDS);
        // NetworkInterceptor runs before the logger, in the order they are added.
        builder.addInterceptor(new NetworkInterceptor());
        builder.addInterceptor(interceptor);

        OkHttpClient client = builder.build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // The base URL can be overridden with the app.version.baseUrl system property; it must end
        // in a slash for Retrofit to accept it and resolve the relative dionVersion.json path.
        retrofitBuilder.baseUrl(System.getProperty("app.version.baseUrl", "https://download.vendor.example/"));
        retrofitBuilder.client(client);
        // The Gson and RxJava2 factories let calls return Observable values; the version body
        // itself is parsed by hand below.
        retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        retrofit = retrofitBuilder.build();
    }

    public VersionService() {
        versionApi = retrofit.create(VersionApi.class);
    }

    private static class SingletonHolder {
        private static final VersionService INSTANCE = new VersionService();
    }

    public static VersionService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 获取最新版本信息
     */
    public void checkVersion(Observer observer) {
        versionApi.getVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<ResponseBody, MdlBaseHttpResp<MdlAppVersion>>() {
                    @Override
                    public MdlBaseHttpResp<MdlAppVersion> apply(ResponseBody responseBody) throws IOException {
                        String result = null;
                        result = responseBody.string();
                        result = result.trim();
                        ToastUtil.logFormatted("-----------服务器返回--解密apply2:%s", result);
                        MdlBaseHttpResp<MdlAppVersion> mdlBaseHttpResp = new MdlBaseHttpResp<>();
                        // An empty or all-whitespace reply shows an error toast and returns Code 2
                        // with no Data instead of signalling an error, so the observer must check
                        // Code.
                        if (TextUtils.isEmpty(result)) {
                            ToastUtil.showResource(cn.sellavia.app.android.R.string.check_version_error);
                            mdlBaseHttpResp.Code = 2;
                            return mdlBaseHttpResp;
                        }
                        // Newlines and tabs are removed before JsonUtil parses the text into
                        // MdlAppVersion; success is marked with Code 0.
                        MdlAppVersion mdlAppVersion = JsonUtil.fromJson(result.replaceAll
                                        ("\n", "").replaceAll("\t", ""), MdlAppVersion.class);
                        mdlBaseHttpResp.Code = 0;
                        mdlBaseHttpResp.Data = mdlAppVersion;
                        return mdlBaseHttpResp;
                    }
                })
                .subscribe(observer);

    }
}
