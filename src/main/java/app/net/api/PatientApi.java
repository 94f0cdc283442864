/*
 * Retrofit endpoints that save a patient's issues and options from prebuilt request bodies, and
 * fetch a patient's last prescription, where the id fills the {id} path segment.
 */
package app.net.api;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface PatientApi {
    @POST("/patientIssues")
    Observable<ResponseBody> postPatientIssues(@Body RequestBody body);

    @POST("/patientOptions")
    Observable<ResponseBody> postPatientOptions(@Body RequestBody body);

    @GET("/patients/{id}/LastPrescription")
    Observable<ResponseBody> getLastPrescription(@Path("id") String id);

}
