/*
 * Retrofit endpoints for user accounts: password and SMS-code login, account lookup and update,
 * WeChat binding, phone number changes, medical history and phone info. Path ids fill {id}
 * segments, FieldMap entries go out as form fields, and Body arguments are sent as prebuilt
 * request bodies. Only login returns a typed Response; every other method yields the raw body.
 */
package app.net.api;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface UserApi {
    /**
     * Returns the whole retrofit Response, so status and headers stay readable alongside the
     * parsed MdlBaseHttpResp; the map entries become query parameters.
     */
    @GET("/login")
    Observable<Response<MdlBaseHttpResp>> login(@QueryMap Map<String, Object> loginInfo);

    @DELETE("/users/logoff/{id}")
    Observable<ResponseBody> logoff(@Path("id")String id);

    /**
     * Although named phoneNo, the argument fills the {id} segment.
     */
    @GET("/app/users/{id}/initPassword")
    Observable<ResponseBody> getInitPassword(@Path("id")String phoneNo);

    @GET("/app/users/{id}")
    Observable<ResponseBody> getUser(@Path("id") String userId);

    @GET("/app/users/getAssociatedOrgList")
    Observable<ResponseBody> getAssociatedOrgList();

    @POST("/smsVerificationCode/login")
    @FormUrlEncoded
    Observable<ResponseBody> postSmsLogin(@FieldMap Map<String, Object> codeInfo);

    @POST("/smsVerificationCode/cellPhoneNo")
    @FormUrlEncoded
    Observable<ResponseBody> postSmsCellPhone(@FieldMap Map<String, Object> codeInfo);

    /**
     * Body comes before the path id here, unlike updateWeChat.
     */
    @POST("/app/users/{id}")
    Observable<ResponseBody> updateUser(@Body RequestBody body, @Path("id") String userId);

    /**
     * DELETE carries its extra values as query parameters, not a body.
     */
    @DELETE("/app/users/{id}/weChat")
    Observable<ResponseBody> deleteWeChat(@Path("id")String userId,@QueryMap Map<String, Object> query);

    /**
     * Same path as updatePathographies; GET reads the history, POST with form fields writes it.
     */
    @GET("/patients/{id}/Pathographies")
    Observable<ResponseBody> getPathographies(@Path("id") String userId);

    @POST("/app/users/{id}/weChat")
    Observable<ResponseBody> updateWeChat(@Path("id") String userId, @Body RequestBody body);

    @POST("/app/users/{id}/initPassword")
    @FormUrlEncoded
    Observable<ResponseBody> postInitPassword(@Path("id")String phoneNo,@FieldMap Map<String, Object> passwordInfo);

    @POST("/app/users/phoneInfo/{id}")
    @FormUrlEncoded
    Observable<ResponseBody> postPhoneInfo(@Path("id")String id, @FieldMap Map<String, Object> info);

    @POST("/app/users/{id}/password/id")
    @FormUrlEncoded
    Observable<ResponseBody> updatePassword(@Path("id")String id, @FieldMap Map<String, Object> passwordInfo);

    @POST("/patients/{id}/Pathographies")
    @FormUrlEncoded
    Observable<ResponseBody> updatePathographies(@Path("id")String id, @FieldMap Map<String, Object> info);

    @POST("/app/users/{id}/cellPhoneNo")
    @FormUrlEncoded
    Observable<ResponseBody> updateCellPhoneNo(@Path("id")String id, @FieldMap Map<String, Object> info);

    @POST("/app/users/{id}/mergeAccountPhoneConflict")
    @FormUrlEncoded
    Observable<ResponseBody> mergeAccountPhoneConflict(@Path("id")String id, @FieldMap Map<String, Object> info);
}
