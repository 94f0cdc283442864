package cn.sellavia.app.android.wxapi.entity;

import java.util.List;

/**
 * Answer of WeChat's sns/userinfo. The field names are those of the JSON; the same bean is sent
 * as the body that binds WeChat to the account.
 */
public class VOWeChatUserInfoBean {
    private String openid;
    private String nickname;
    /**
     * 1 man, 2 woman, 0 unknown.
     */
    private int sex;
    private String province;
    private String city;
    private String country;
    private String headimgurl;
    private List<String> privilege;
    private String unionid;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpenid() {
        return openid;
    }

    public String getProvince() {
        return province;
    }

    public int getSex() {
        return sex;
    }

    public String getUnionid() {
        return unionid;
    }
}
