package app.net.api;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import e.a.f_2;

import java.util.Map;

import k.s.o;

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
     * The Response wrapper keeps the HTTP status and headers next to the parsed body.
     */
    @GET("/login")
    f_2<Response<MdlBaseHttpResp>> login(@QueryMap Map<String, Object> loginInfo);

    @DELETE("/users/logoff/{id}")
    f_2<ResponseBody> logoff(@Path("id")String id);

    @GET("/app/users/{id}/initPassword")
    f_2<ResponseBody> getInitPassword(@Path("id")String phoneNo);

    @GET("/app/users/{id}")
    f_2<ResponseBody> getUser(@Path("id") String userId);

    @GET("/app/users/getAssociatedOrgList")
    f_2<ResponseBody> getAssociatedOrgList();

    /**
     * Form fields come straight from the caller's map, and each value is sent in its string form.
     */
    @POST("/smsVerificationCode/login")
    @FormUrlEncoded
    f_2<ResponseBody> postSmsLogin(@FieldMap Map<String, Object> codeInfo);

    @POST("/smsVerificationCode/cellPhoneNo")
    @FormUrlEncoded
    f_2<ResponseBody> postSmsCellPhone(@FieldMap Map<String, Object> codeInfo);

    /**
     * The body comes before the path here. Retrofit binds by annotation, so parameter order does
     * not matter.
     */
    @o("/app/users/{id}")
    f_2<ResponseBody> updateUser(@Body RequestBody body, @Path("id") String userId);

    /**
     * Query entries are appended to the DELETE URL, and null values are rejected.
     */
    @DELETE("/app/users/{id}/weChat")
    f_2<ResponseBody> deleteWeChat(@Path("id")String userId,@QueryMap Map<String, Object> query);

    @GET("/patients/{id}/Pathographies")
    f_2<ResponseBody> getPathographies(@Path("id") String userId);

    @o("/app/users/{id}/weChat")
    f_2<ResponseBody> updateWeChat(@Path("id") String userId, @Body RequestBody body);

    @POST("/app/users/{id}/initPassword")
    @FormUrlEncoded
    f_2<ResponseBody> postInitPassword(@Path("id")String phoneNo,@FieldMap Map<String, Object> passwordInfo);

    @POST("/app/users/phoneInfo/{id}")
    @FormUrlEncoded
    f_2<ResponseBody> postPhoneInfo(@Path("id")String id, @FieldMap Map<String, Object> info);

    @o("/app/users/{id}/password/id")
    @FormUrlEncoded
    f_2<ResponseBody> updatePassword(@Path("id")String id, @FieldMap Map<String, Object> passwordInfo);

    @o("/patients/{id}/Pathographies")
    @FormUrlEncoded
    f_2<ResponseBody> updatePathographies(@Path("id")String id, @FieldMap Map<String, Object> info);

    @o("/app/users/{id}/cellPhoneNo")
    @FormUrlEncoded
    f_2<ResponseBody> updateCellPhoneNo(@Path("id")String id, @FieldMap Map<String, Object> info);

    @o("/app/users/{id}/mergeAccountPhoneConflict")
    @FormUrlEncoded
    f_2<ResponseBody> mergeAccountPhoneConflict(@Path("id")String id, @FieldMap Map<String, Object> info);
}
