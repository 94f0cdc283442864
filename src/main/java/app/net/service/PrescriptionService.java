/*
 * Singleton service for fitting data that turns option maps into PatientApi calls. It hands each
 * Observable, the Gson target type and the caller's observer to the inherited subscribeJson.
 * Saving issues and options sends the whole map as a body from createRequestBody; the
 * last-prescription lookup reads only the map's id entry.
 */
package app.net.service;

import app.net.api.PatientApi;

import cn.sellavia.app.android.entity.MdlPrescriptionResponse;

import com.google.gson.reflect.TypeToken;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.http.ApiClient;
import com.briravio.guoguo.babylib.http.HttpRequest;

import io.reactivex.Observer;

import java.util.Map;

import okhttp3.RequestBody;

public class PrescriptionService extends HttpRequest {
    private PatientApi api;

    public PrescriptionService() {
        // Builds the PatientApi proxy from the shared ApiClient Retrofit instance, so it uses that
        // client's base URL and settings.
        api = ApiClient.getInstance().getRetrofit().create(PatientApi.class);
    }

    /**
     * The JVM initializes this holder once, on the first getInstance call, which creates the
     * single instance lazily.
     */
    private static class SingletonHolder {
        private static final PrescriptionService INSTANCE = new PrescriptionService();
    }

    public static PrescriptionService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 测试验配-保存患者问诊
     */
    public void savePatientIssues(Map<String, Object> options, Observer observer) {
        RequestBody requestBody = createRequestBody(options);
        subscribeJson(api.postPatientIssues(requestBody), observer, new
                TypeToken<MdlBaseHttpResp>() {
                }.getType());
    }

    /**
     * 测试验配-保存患者选项
     */
    public void savePatientOptions(Map<String, Object> options, Observer observer) {
        RequestBody requestBody = createRequestBody(options);
        subscribeJson(api.postPatientOptions(requestBody), observer, new
                TypeToken<MdlBaseHttpResp>() {
                }.getType());
    }

    /**
     * 验配-获取最近一次处方
     */
    public void getLastPrescription(Map<String, Object> options, Observer observer) {
        String patientId = (String) options.get("id");
        subscribeJson(api.getLastPrescription(patientId), observer, new
                TypeToken<MdlBaseHttpResp<MdlPrescriptionResponse>>() {
                }.getType());
    }

}
