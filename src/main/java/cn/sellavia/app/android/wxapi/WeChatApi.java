/*
 * Calls WeChat's OAuth endpoints through Retrofit. fetchAccessToken exchanges an auth code for a
 * token and openid, and fetchUserInfo uses those two to get the profile, so callers chain the
 * second request from the first one's success. Both share one lazily built Retrofit client and
 * report through the SuccessCallback and FailureCallback interfaces. A non-2xx status becomes an
 * exception carrying the code, transport errors are forwarded unchanged, and a 2xx body is passed
 * on as Gson converted it.
 */
package cn.sellavia.app.android.wxapi;

import cn.sellavia.app.android.wxapi.entity.VOWeChatUserInfoBean;
import cn.sellavia.app.android.wxapi.entity.VOWechatAccessTokenResponse;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class WeChatApi {
    /**
     * Built on the first getClient call and reused for every later request.
     */
    private static Retrofit apiClient;

    public static void fetchAccessToken(String appId, String secret, String code, String grantType,
                                        SuccessCallback<VOWechatAccessTokenResponse> successCallback,
                                        FailureCallback failureCallback) {
        // A new service proxy is created on each call from the shared client.
        WeChatService weChatService = getClient().create(WeChatService.class);
        weChatService.getAccessToken(appId, secret, code, grantType)
                .enqueue(new Callback<VOWechatAccessTokenResponse>() {
                    @Override
                    public void onResponse(Call<VOWechatAccessTokenResponse> call, Response<VOWechatAccessTokenResponse> resp) {
                        if (!resp.isSuccessful()) {
                            // Example: a 404 reaches the caller as an Exception with the message
                            // "HTTP 404", and the success callback is skipped.
                            failureCallback.onFailure(new Exception("HTTP " + resp.code()));
                            return;
                        }
                        // The converted body is passed on as it is, including null if the response
                        // carried none.
                        VOWechatAccessTokenResponse responseBean = resp.body();
                        successCallback.onSuccess(responseBean);
                    }

                    @Override
                    public void onFailure(Call<VOWechatAccessTokenResponse> call, Throwable t) {
                        failureCallback.onFailure(t);
                    }
                });
    }

    public static Retrofit getClient() {
        if (null == apiClient) {
            OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
            // Only the connect timeout is set; the read and write timeouts keep OkHttp's defaults.
            okHttpBuilder.connectTimeout(30L, TimeUnit.SECONDS);

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.client(
                    okHttpBuilder.build());
            retrofitBuilder.addConverterFactory(
                    retrofit2.converter.gson.GsonConverterFactory.create());
            // If the JVM system property app.wechat.baseUrl is set, it replaces the default base.
            // The trailing slash lets relative paths such as oauth2/access_token resolve beneath
            // sns/.
            retrofitBuilder.baseUrl(System.getProperty("app.wechat.baseUrl", "https://api.weixin.qq.com/sns/"));

            apiClient = retrofitBuilder.build();
        }
        return apiClient;
    }

    /**
     * A generic single-method callback, so one interface serves both the token and the profile
     * results.
     */
    public interface SuccessCallback<T> {
        void onSuccess(T t);
    }

    public interface FailureCallback {
        void onFailure(Throwable t);
    }

    public static void fetchUserInfo(String access_token, String open_id,
                                     SuccessCallback<VOWeChatUserInfoBean> successCallback,
                                     FailureCallback failureCallback) {
        WeChatService weChatService = getClient().create(WeChatService.class);
        weChatService.getUserInfo(access_token, open_id)
                .enqueue(new Callback<VOWeChatUserInfoBean>() {
                    @Override
                    public void onResponse(Call<VOWeChatUserInfoBean> call, Response<VOWeChatUserInfoBean> resp) {
                        if (!resp.isSuccessful()) {
                            failureCallback.onFailure(new Exception("HTTP " + resp.code()));
                            return;
                        }
                        VOWeChatUserInfoBean respBody = resp.body();
                        successCallback.onSuccess(respBody);
                    }

                    @Override
                    public void onFailure(Call<VOWeChatUserInfoBean> call, Throwable t) {
                        failureCallback.onFailure(t);
                    }
                });
    }

    /**
     * Retrofit turns each method into a GET on the base URL with its parameters as a query string,
     * for example userinfo?access_token=...&openid=....
     */
    interface WeChatService {
        @GET("oauth2/access_token")
        Call<VOWechatAccessTokenResponse> getAccessToken(
                @Query("appid") String appid,
                @Query("secret") String secret,
                @Query("code") String code,
                @Query("grant_type") String grant_type);

        @GET("userinfo")
        Call<VOWeChatUserInfoBean> getUserInfo(
                @Query("access_token") String access_token,
                @Query("openid") String openid);
    }
}
