/*
 * Application object that, in the app's main process only, publishes itself through the static
 * instance field, registers with the WeChat SDK and records the current system language. It also
 * caches the user info loaded from preferences. When a configuration change arrives with a system
 * language different from the one last recorded, it restarts the app.
 */
package cn.sellavia.app.android.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import app.device.PreferenceStore;

import cn.sellavia.app.android.entity.MdlUserInfo;

import com.briravio.guoguo.babylib.ui.BaseApplication;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import java.util.Locale;

public class MyApp extends BaseApplication {
    /**
     * Stays null in any other process of the app, because onCreate sets it only in the main
     * process; onTerminate clears it again.
     */
    public static MyApp instance;
    private MdlUserInfo userInfo;
    public IWXAPI wxApi;

    private void registerWeChat() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after the base context is attached so that classes from secondary dex
        // files can load during the rest of startup.
        MultiDex.install(this);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    private void initReserved() {

    }

    /**
     * Lazy: the first call loads from preferences and later calls return the cached object.
     * setUserInfo replaces only this in-memory copy.
     */
    public MdlUserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = PreferenceStore.getUserInfo();
        }
        return userInfo;
    }

    public void initBugly() {
        ToastUtil.log("===========bugly-------init------：[%s]", "YOUR_BUGLY_APP_ID");
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }


    public void setUserInfo(MdlUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        ToastUtil.log("MyApp--onConfigurationChanged:%s", newConfig.toString());
        ToastUtil.log("MyApp--onConfigurationChanged2:%s", newConfig.uiMode);
        super.onConfigurationChanged(newConfig);

        // Example: a recorded language of "en" and a new default of "zh" store "zh" and restart
        // the app. A change that keeps the same language, such as a rotation, only logs.
        String systemLang = Locale.getDefault().getLanguage();
        String lastLang = PreferenceStore.getString("_LAST_LANG");
        if (!TextUtils.equals(systemLang, lastLang)) {
            PreferenceStore.putString("_LAST_LANG", systemLang);
            ToastUtil.log("系统语言进行切换了");
            StringUtil.restartApp();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The initialisation below runs only when the process name equals the package name, so
        // extra processes of the app skip it.
        if (TextUtils.equals(getPackageName(), StringUtil.getProcessName())) {
            instance = this;
            initReserved();
            registerWeChat();

            PreferenceStore.putString("_LAST_LANG", Locale.getDefault().getLanguage());
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        instance = null;
    }
}
