package app.net.api;

import e.a.f_2;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ProductApi {
    /**
     * Each map entry is sent as one form-encoded field, and Retrofit rejects null values.
     */
    @POST("/products/bindProductToAppUser")
    @FormUrlEncoded
    f_2<ResponseBody> bindProductToAppUser(@FieldMap Map<String, Object> options);
}
