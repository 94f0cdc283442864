/*
 * Singleton service that translates caller option maps into UserApi calls and subscribes the
 * caller's observer through the inherited subscribeJson, or through subscribeWithToken for the two
 * login methods. Most methods read the user or phone id from the map's id entry and remove it
 * before the rest is sent as form fields, query parameters or a JSON body, so callers' maps are
 * changed. Each call supplies a TypeToken so the response is parsed into MdlBaseHttpResp with the
 * matching data type.
 */
package app.net.service;

import app.net.api.UserApi;

import cn.sellavia.app.android.entity.MdlAssociatedOrg;
import cn.sellavia.app.android.entity.MdlGetCheckCodeResponse;
import cn.sellavia.app.android.entity.MdlLoginResponse;
import cn.sellavia.app.android.entity.MdlUserInfo;
import cn.sellavia.app.android.entity.MdlUserMedicalHis;
import cn.sellavia.app.android.wxapi.entity.VOWeChatUserInfoBean;

import com.google.gson.reflect.TypeToken;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.http.ApiClient;
import com.briravio.guoguo.babylib.http.HttpRequest;

import io.reactivex.Observer;

import java.util.List;
import java.util.Map;

import app.resources.util.JsonUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class UserService extends HttpRequest {
    private UserApi api;

    public UserService() {
        api = ApiClient.getInstance().getRetrofit().create(UserApi.class);
    }

    private static class SingletonHolder {
        private static final UserService INSTANCE = new UserService();
    }

    public static UserService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void updatePathographies(Map<String, Object> options, Observer observer) {
        String userId = (String) options.get("id");
        // Removed so the path id is not repeated as a form field; the caller's map loses its id
        // entry.
        options.remove("id");
        subscribeJson(api.updatePathographies(userId, options), observer, new
                TypeToken<MdlBaseHttpResp>() {
                }.getType());
    }

    /**
     * 用户修改手机号
     */
    public void updateCellPhoneNo(Map<String, Object> options, Observer observer) {
        String userId = (String) options.get("id");
        options.remove("id");
        // Response data is parsed as MdlLoginResponse, the same type the login calls use.
        subscribeJson(api.updateCellPhoneNo(userId, options), observer, new
                TypeToken<MdlBaseHttpResp<MdlLoginResponse>>() {
                }.getType());
    }

    /**
     * 用户修改微信信息
     */
    public void updateWeChat(Map<String, Object> options, Observer observer) {
        // Unlike the other updates, id stays in the map and the body is built only from the
        // userBean entry, which must be a VOWeChatUserInfoBean or the cast throws.
        String userId = (String) options.get("id");

        Object object = options.get("userBean");
        String jsonString = JsonUtil.toJson((VOWeChatUserInfoBean) object);
        // Sent as JSON serialized by JsonUtil rather than through createRequestBody.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonString);

        subscribeJson(api.updateWeChat(userId, requestBody), observer, new
                TypeToken<MdlBaseHttpResp<MdlLoginResponse>>() {
                }.getType());
    }

    /**
     * 用户注册-获取是否已经注册过
     */
    public void getInitPassword(Map<String, Object> options, Observer observer) {
        // The map's id entry holds the phone number, which fills the path.
        String phoneNo = (String) options.get("id");
        subscribeJson(api.getInitPassword(phoneNo), observer, new
                TypeToken<MdlBaseHttpResp<Boolean>>() {
                }.getType());
    }

    /**
     * 获取关联机构
     */
    public void getAssociatedOrgs(Observer observer) {
        subscribeJson(api.getAssociatedOrgList(), observer, new
                TypeToken<MdlBaseHttpResp<List<MdlAssociatedOrg>>>() {
                }.getType());
    }

    public void sendCellPhoneCode(Map<String, Object> options, Observer observer) {
        // The map is sent unchanged as form fields.
        subscribeJson(api.postSmsCellPhone(options), observer, new
                TypeToken<MdlBaseHttpResp<MdlGetCheckCodeResponse>>() {
                }.getType());
    }

    public void loginBySmsCode(Map<String, Object> options, Observer observer) {
        // Reuses MdlGetCheckCodeResponse as the data type, the same as sendCellPhoneCode.
        subscribeJson(api.postSmsLogin(options), observer, new
                TypeToken<MdlBaseHttpResp<MdlGetCheckCodeResponse>>() {
                }.getType());
    }

    /**
     * 获取病史
     */
    public void getPathographies(Map<String, Object> options, Observer observer) {
        // Reads id without removing it; the rest of the map is unused.
        String userId = (String) options.get("id");
        subscribeJson(api.getPathographies(userId), observer, new
                TypeToken<MdlBaseHttpResp<List<MdlUserMedicalHis>>>() {
                }.getType());
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(Map<String, Object> options, Observer observer) {
        String userId = (String) options.get("id");
        subscribeJson(api.getUser(userId), observer, new
                TypeToken<MdlBaseHttpResp<MdlUserInfo>>() {
                }.getType());
    }

    /**
     * 用户注册
     */
    public void initPassword(Map<String, Object> options, Observer observer) {
        String id = (String) options.get("id");
        options.remove("id");
        // The id fills the path and the remaining entries become form fields.
        subscribeJson(api.postInitPassword(id, options), observer, new
                TypeToken<MdlBaseHttpResp>() {
                }.getType());
    }

    /**
     * 用户登录
     */
    public void login(Map<String, Object> options, Observer observer) {
        // subscribeWithToken, not subscribeJson, takes the Response-wrapped login result; all map
        // entries go out as query parameters.
        subscribeWithToken(api.login(options), observer, new
                TypeToken<MdlBaseHttpResp<MdlLoginResponse>>() {
                }.getType());
    }

    public void loginByPhone(Map<String, Object> options, Observer observer) {
        // Identical to login: same endpoint, same subscription, same type; the caller's map
        // decides which credentials are sent.
        subscribeWithToken(api.login(options), observer, new
                TypeToken<MdlBaseHttpResp<MdlLoginResponse>>() {
                }.getType());
    }


    /**
     * 用户注销
     */
    public void logoff(Map<String, Object> options, Observer observer) {
        String id = (String) options.get("id");
        // id is removed though logoff sends nothing else from the map.
        options.remove("id");
        subscribeJson(api.logoff(id), observer, new
                TypeToken<MdlBaseHttpResp<MdlLoginResponse>>() {
                }.getType());
    }

    public void updatePassword(Map<String, Object> options, Observer observer) {
        String id = (String) options.get("id");
        options.remove("id");
        subscribeJson(api.updatePassword(id, options), observer, new
                TypeToken<MdlBaseHttpResp>() {
                }.getType());
    }

    public void updateUser(Map<String, Object> options, Observer observer) {
        String userId = (String) options.get("id");
        options.remove("id");
        // The id is removed first, so the JSON body holds only the fields to update.
        RequestBody requestBody = createRequestBody(options);
        subscribeJson(api.updateUser(requestBody, userId), observer, new
                TypeToken<MdlBaseHttpResp>() {
                }.getType());
    }

    /**
     * 解绑微信
     */
    public void deleteWeChatBinding(Map<String, Object> options, Observer observer) {
        String userId = (String) options.get("id");
        options.remove("id");
        // Remaining entries are sent as DELETE query parameters.
        subscribeJson(api.deleteWeChat(userId, options), observer, new
                TypeToken<MdlBaseHttpResp<MdlLoginResponse>>() {
                }.getType());
    }

    /**
     * 上报手机信息
     */
    public void postPhoneInfo(Map<String, Object> options, Observer observer) {
        String id = (String) options.get("id");
        options.remove("id");
        // The server's data is read as a plain String.
        subscribeJson(api.postPhoneInfo(id, options), observer, new
                TypeToken<MdlBaseHttpResp<String>>() {
                }.getType());
    }

    /**
     * 处理账号手机号冲突
     */
    public void mergeAccountPhoneConflict(Map<String, Object> options, Observer observer) {
        String userId = (String) options.get("id");
        options.remove("id");
        // Data is a String; the id is removed before the rest goes out as form fields.
        subscribeJson(api.mergeAccountPhoneConflict(userId, options), observer, new
                TypeToken<MdlBaseHttpResp<String>>() {
                }.getType());
    }
}
