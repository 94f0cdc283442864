package cn.sellavia.app.android.wxapi.entity;

/**
 * Answer of WeChat's sns/oauth2/access_token. The field names are those of the JSON.
 */
public class VOWechatAccessTokenResponse {
    private String access_token;
    private int expires_in;
    private String refresh_token;
    private String openid;
    private String scope;
    private String unionid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
