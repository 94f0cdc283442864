/*
 * Singleton service mapping caller option maps onto TestSheetApi calls: delete by id, paged test
 * records per patient, and creating test sheets or prescriptions from a request body. Each call
 * passes the Observable, the caller's observer and the Gson target type to subscribeJson.
 */
package app.net.service;

import app.net.api.TestSheetApi;

import cn.sellavia.app.android.entity.MdlTestRecord;

import com.google.gson.reflect.TypeToken;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.entity.MdlPagination;
import com.briravio.guoguo.babylib.http.ApiClient;
import com.briravio.guoguo.babylib.http.HttpRequest;

import io.reactivex.Observer;

import java.util.Map;

import okhttp3.RequestBody;

public class TestSheetService extends HttpRequest {
    private TestSheetApi testSheetApi;

    public TestSheetService() {
        testSheetApi = ApiClient.getInstance().getRetrofit().create(TestSheetApi.class);
    }

    private static class SingletonHolder {
        private static final TestSheetService INSTANCE = new TestSheetService();
    }

    public static TestSheetService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 删除测试表
     *
     * @param options 其中包括测试表ID
     */
    public void deleteTestSheet(Map<String, Object> options, Observer observer) {
        // The id entry must be a String or the cast throws ClassCastException.
        String testSheetId = (String) options.get("id");
        subscribeJson(testSheetApi.deleteTestSheet(testSheetId), observer, new TypeToken<MdlBaseHttpResp>() {
        }.getType());
    }

    /**
     * 获取测试报告
     *
     * @param options 其中包括患者ID
     */
    public void getTestRecords(Map<String, Object> options, Observer observer) {
        String userId = (String) options.get("id");
        // Removing id mutates the caller's map so it is not also sent as a query parameter; for
        // example {id=7, page=1} yields path 7 and query page=1 only.
        options.remove("id");
        // Expects a paginated list of MdlTestRecord inside the base response.
        subscribeJson(testSheetApi.getTestSheetsPage(userId, options), observer, new
                TypeToken<MdlBaseHttpResp<MdlPagination<MdlTestRecord>>>() {
                }.getType());

    }

    /**
     * 创建测试表
     */
    public void createTestSheet(Map<String, Object> options, Observer observer) {
        // The whole map, including any id entry, becomes the request body.
        RequestBody requestBody = createRequestBody(options);
        subscribeJson(testSheetApi.postTestSheet(requestBody), observer, new
                TypeToken<MdlBaseHttpResp>() {
                }.getType());
    }

    /**
     * 创建验配方案
     */
    public void createPrescription(Map<String, Object> options, Observer observer) {
        RequestBody requestBody = createRequestBody(options);
        subscribeJson(testSheetApi.postPrescription(requestBody), observer, new
                TypeToken<MdlBaseHttpResp>() {
                }.getType());
    }

}
