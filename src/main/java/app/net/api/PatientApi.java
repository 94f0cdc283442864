package app.net.api;

import e.a.f_2;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The leading slashes resolve every path from the host root, not from the base URL's path.
 */
public interface PatientApi {
    @POST("/patientIssues")
    f_2<ResponseBody> postPatientIssues(@Body RequestBody body);

    @POST("/patientOptions")
    f_2<ResponseBody> postPatientOptions(@Body RequestBody body);

    @GET("/patients/{id}/LastPrescription")
    f_2<ResponseBody> getLastPrescription(@Path("id") String id);

}
