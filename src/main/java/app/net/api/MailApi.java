/*
 * Retrofit endpoints that send a mail from a prebuilt request body and upload one multipart file
 * part, each yielding the raw response body.
 */
package app.net.api;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface MailApi {
    @POST("/mail/send_simple_mail")
    Observable<ResponseBody> sendSimpleMail(@Body RequestBody body);

    @Multipart
    @POST("/common/upload_base")
    Observable<ResponseBody> uploadBase(@Part MultipartBody.Part body);
 }
