package app.net.api;

import e.a.f_2;

import okhttp3.ResponseBody;

import retrofit2.http.GET;

public interface VersionApi {
    /**
     * No leading slash, so this path resolves against the base URL's own path.
     */
    @GET("dionVersion.json")
    f_2<ResponseBody> getVersion();
}
