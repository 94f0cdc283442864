/*
 * Launch screen that lets the user in only once notifications are allowed, then optionally checks
 * for an app update, routes to login or to the main tabs, and finishes itself. If notifications
 * are off, it shows a dialog that cannot be dismissed until the user enables them in system
 * settings, and onActivityResult checks again on return. enterApp asks the presenter for the
 * latest version when online, or waits 1.5 seconds when offline. Both paths end in goNext unless a
 * forced update holds the user on the update dialog.
 */
package cn.sellavia.app.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import app.device.PreferenceStore;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.CheckUpdateDialog;
import cn.sellavia.app.android.entity.MdlAppVersion;
import cn.sellavia.app.android.entity.MdlUserInfo;
import cn.sellavia.app.android.ui.update.presenter.AppVersionCheckPresenter;
import cn.sellavia.app.android.ui.update.view.AppVersionCheckView;
import cn.sellavia.app.android.ui.tab.TabActivity;
import cn.sellavia.app.android.ui.user.LoginActivity;

import com.briravio.guoguo.babylib.dialogs.GifDialog;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.http.ApiClient;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;
import com.briravio.guoguo.babylib.ui.mvp.LoadingHelper;
import com.tencent.bugly.crashreport.CrashReport;

import app.resources.util.AnalyticsUtil;
import app.resources.util.MainHandler;
import app.resources.util.NetworkUtil;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;
import app.resources.util.ResUtil;

public class StartupActivity extends MVPBaseActivity<AppVersionCheckPresenter> implements AppVersionCheckView {
    /**
     * Request code for both settings screens that the notification dialog can open.
     */
    private static final int RC_USER_ACTION = 3;

    private CheckUpdateDialog updateDialog;
    private GifDialog notifyDialog;

    private NotificationManagerCompat notificationManager;

    /**
     * Set in onDestroy. The delayed Runnable that enterApp posts is never removed, so it checks
     * this flag before navigating.
     */
    private boolean destroyed;

    @Override
    protected AppVersionCheckPresenter createPresenter() {
        return new AppVersionCheckPresenter(this);
    }

    @Override
    protected void releaseResources() {

    }

    private void dismissUpdateDialog() {
        if (updateDialog != null) {
            if (updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
            updateDialog = null;
        }
    }

    private void dismissNotifyDialog() {
        if (notifyDialog != null) {
            if (notifyDialog.isShowing()) {
                notifyDialog.dismiss();
            }
            notifyDialog = null;
        }
    }

    /**
     * A saved user missing phone, uid or sex counts as logged out, and both the stored token and
     * the API client's token are cleared. Login is chosen when the token is empty or the
     * _FIRST_GO_2_APP_V6 flag is still 0 or absent; the tabs open only when there is a token and a
     * non-zero flag. finish() keeps this screen out of the back stack.
     */
    private void goNext() {
        String accessToken = AnalyticsUtil.getSavedToken();
        MdlUserInfo userInfo = PreferenceStore.getUserInfo();
        if (userInfo == null || TextUtils.isEmpty(userInfo.phone) || TextUtils.isEmpty(userInfo.uid) ||
                TextUtils.isEmpty(userInfo.sex)
        ) {
            AnalyticsUtil.saveToken("");
            ApiClient.getInstance().setToken("");
            accessToken = "";
        }

        Intent intent = new Intent();
        if (TextUtils.isEmpty(accessToken) || PreferenceStore.getIntOrDefault("_FIRST_GO_2_APP_V6", 0) == 0) {
            intent.setClass(this, LoginActivity.class);
        } else {
            intent.setClass(this, TabActivity.class);
        }
        startActivity(intent);
        finish();
    }

    private void showUpdateDialog(final MdlAppVersion version) {
        // Same forced-update rule as the profile screen, except that a non-forced cancel also
        // continues into the app through goNext. A forced update (getLastForce() is 1) keeps the
        // user on this dialog.
        String updateInfo = StringUtil.joinMessage(ResUtil.getString(R.string.check_new_version), version.getUpdateInfo());
        updateDialog = new CheckUpdateDialog(this,
                updateInfo,
                version,
                new CheckUpdateDialog.UpdateCancelListener() {
                    @Override
                    public void onCancel() {
                        if (1 == version.getLastForce()) {
                            ToastUtil.showToast(R.string.must_update_notice);
                        } else {
                            updateDialog.dismiss();
                            goNext();
                        }
                    }
                });
        updateDialog.show();
    }

    private void enterApp() {
        // Online, the version check's callback decides the next step. Offline, the check is
        // skipped and the app moves on after 1500 ms on the main handler.
        boolean connectNetwork = NetworkUtil.isNetworkAvailable(this);
        if (connectNetwork) {
            presenter.checkVersion();
        } else {
            MainHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) {
                        goNext();
                    }
                }
            }, 1500);
        }
    }

    private void showNotifyDialog() {
        // Because canDismiss returns false, cancelling only repeats the notice as a toast and
        // never enters the app. The only way forward is to turn notifications on.
        notifyDialog = new GifDialog(this, ResUtil.getString(R.string.notify_notice_title), ResUtil.getString(R.string.notify_notice_msg), new GifDialog.GifDialogListener() {

            @Override
            public void onCancel() {
                ToastUtil.showToast(R.string.notify_notice_msg);
                if (canDismiss()) {
                    enterApp();
                }
            }

            @Override
            public void onConfirm() {
                // Opens the app's notification settings page. It passes the package through the
                // platform extra on Android O and later, and through the app_package and app_uid
                // extras on every version. If starting that page throws, it falls back to the app
                // details settings page. Both are started for a result so onActivityResult can
                // check again.
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                        intent.putExtra("android.intent.extra.CHANNEL_ID", getApplicationInfo().uid);
                    }
                    intent.putExtra("app_package", getPackageName());
                    intent.putExtra("app_uid", getApplicationInfo().uid);
                    startActivityForResult(intent, RC_USER_ACTION);
                } catch (Exception e) {
                    e.printStackTrace();
                    // fall back to the app details settings page
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(intent, RC_USER_ACTION);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public boolean canDismiss() {
                return false;
            }
        });
        notifyDialog.show();
        notifyDialog.setGifBackground(R.drawable.gif_notify_enable);
    }

    @Override
    public void onVersionFetched(MdlBaseHttpResp<MdlAppVersion> resp) {
        if (resp.Code == 0) {
            MdlAppVersion appVersion = resp.Data;
            if (appVersion == null) {
                CrashReport.postCatchedException(new Exception("版本检测，怎么会返回个空对象----------：" + resp.toString()));
                goNext();
            } else {
                ToastUtil.log("检查版本更新的情况：%s", appVersion.toString());
                if (StringUtil.getAppVersionCode() < appVersion.getVersionCode()) {
                    showUpdateDialog(appVersion);
                } else {
                    ToastUtil.log("当前APP是最新版本");
                    goNext();
                }
            }

        } else {
            goNext();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked again on return from either settings page. If notifications are still off, the
        // dialog stays up and nothing else happens.
        if (requestCode == RC_USER_ACTION && notificationManager.areNotificationsEnabled()) {
            dismissNotifyDialog();
            enterApp();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        dismissUpdateDialog();
        dismissNotifyDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_startup;
    }

    @Override
    protected void initViews() {
        // The manager is kept because onActivityResult queries it again after the user visits
        // settings.
        notificationManager = NotificationManagerCompat.from(this);
        boolean areNotificationsEnabled = notificationManager.areNotificationsEnabled();
        if (!areNotificationsEnabled) {
            showNotifyDialog();
        } else {
            enterApp();
        }
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hideLoading(this);
    }

    @Override
    public void showLoading() {
        LoadingHelper.showLoading(this);
    }
}
