/*
 * Singleton service for MailApi: it sends a mail with the option map as the request body, and
 * uploads a local file as a zip multipart part whose parsed result is a VoFileUploadResponse.
 */
package app.net.service;

import app.net.api.MailApi;

import cn.sellavia.app.android.entity.VoFileUploadResponse;

import com.google.gson.reflect.TypeToken;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.http.ApiClient;
import com.briravio.guoguo.babylib.http.HttpRequest;

import io.reactivex.Observer;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadService extends HttpRequest {
    private MailApi api;

    public UploadService() {
        api = ApiClient.getInstance().getRetrofit().create(MailApi.class);
    }

    private static class SingletonHolder {
        private static final UploadService INSTANCE = new UploadService();
    }

    public static UploadService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void sendSimpleMail(Map<String, Object> options, Observer observer) {
        RequestBody requestBody = createRequestBody(options);
        subscribeJson(api.sendSimpleMail(requestBody), observer, new
                TypeToken<MdlBaseHttpResp>() {
                }.getType());
    }

    /**
     * 以 zip 文件形式上传
     */
    public void uploadFile(String filePath, Observer observer) {

        // The path is not checked here; OkHttp reads the file only when the request body is
        // written.
        File file = new File(filePath);
        // Every file is labeled as a zip regardless of its real content.
        RequestBody requestFile = RequestBody.create(
                MediaType.parse("application/x-zip-compressed"), file);
        // The form field is named file and carries the file's own name as its filename.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        subscribeJson(api.uploadBase(body), observer, new
                TypeToken<MdlBaseHttpResp<VoFileUploadResponse>>() {
                }.getType());
    }

}
