/*
 * Fetches a version JSON file by a path relative to the caller's base URL.
 */
package app.net.api;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;

public interface VersionApi {
    @GET("dionVersion.json")
    Observable<ResponseBody> getVersion();
}
