/*
 * Singleton service that binds a product by passing the caller's option map straight to ProductApi
 * as form fields and subscribing the observer through subscribeJson.
 */
package app.net.service;

import app.net.api.ProductApi;

import com.google.gson.reflect.TypeToken;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.http.ApiClient;
import com.briravio.guoguo.babylib.http.HttpRequest;

import io.reactivex.Observer;

import java.util.Map;

public class ProductService extends HttpRequest {
    private ProductApi api;

    public ProductService() {
        api = ApiClient.getInstance().getRetrofit().create(ProductApi.class);
    }

    private static class SingletonHolder {
        private static final ProductService INSTANCE = new ProductService();
    }

    public static ProductService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 绑定产品
     */
    public void bindProduct(Map<String, Object> options, Observer observer) {
        // The anonymous TypeToken subclass keeps the generic type at runtime, giving subscribeJson
        // the Type to parse the body into a raw MdlBaseHttpResp.
        subscribeJson(api.bindProductToAppUser(options), observer, new
                TypeToken<MdlBaseHttpResp>() {
                }.getType());
    }
}
