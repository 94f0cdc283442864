/*
 * Single Retrofit endpoint that binds a product to the app user, sending each map entry as a
 * URL-encoded form field.
 */
package app.net.api;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ProductApi {
    @POST("/products/bindProductToAppUser")
    @FormUrlEncoded
    Observable<ResponseBody> bindProductToAppUser(@FieldMap Map<String, Object> options);
}
