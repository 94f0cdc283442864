/*
 * Retrofit endpoints for test sheets: a paged list per patient, delete and create, plus creating a
 * prescription; all return raw response bodies.
 */
package app.net.api;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface TestSheetApi {

    /**
     * The id fills the path, and every entry in the map is appended as a query parameter.
     */
    @GET("/patients/{id}/v2/testSheetsPage")
    Observable<ResponseBody> getTestSheetsPage(@Path("id") String id, @QueryMap Map<String, Object> options);

    @DELETE("/testSheet/{id}")
    Observable<ResponseBody> deleteTestSheet(@Path("id") String id);

    @POST("/testSheet")
    Observable<ResponseBody> postTestSheet(@Body RequestBody body);

    @POST("/prescriptions")
    Observable<ResponseBody> postPrescription(@Body RequestBody body);

}
