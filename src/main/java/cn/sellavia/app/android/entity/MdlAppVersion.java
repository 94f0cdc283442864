/*
 * Holds one app version record (name, numeric code, display name, link, update text and a
 * lastForce value), with plain getters, setters and a toString that prints every field.
 */
package cn.sellavia.app.android.entity;

public class MdlAppVersion {
    private String appName;
    /**
     * This is a boxed Integer, as is lastForce, so it stays null when unset, and unboxing it to
     * int would then throw a NullPointerException.
     */
    private Integer versionCode;
    private String versionName;
    private String url;
    private String updateInfo;
    private Integer lastForce;

    public String getAppName() {
        return appName;
    }

    public Integer getLastForce() {
        return lastForce;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public String getUrl() {
        return url;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setLastForce(Integer lastForce) {
        this.lastForce = lastForce;
    }

    public void setUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        // Quotes only the String fields, so a null String prints as 'null' and a null Integer
        // prints as null.
        return "MdlAppVersion{" +
                "appName='" + appName + '\'' +
                ", versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", url='" + url + '\'' +
                ", updateInfo='" + updateInfo + '\'' +
                ", lastForce=" + lastForce +
                '}';
    }
}
