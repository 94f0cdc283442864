/*
 * Builds the settings screen. initViews attaches one of two click listeners to each row: one for
 * rows that act on connected devices and one for account and app options. Confirmation dialogs
 * share a single CommonDialog field, which each show method assigns and dismissDialog clears.
 * Network work goes to the LogUploadPresenter, which answers through the SettingCallback methods.
 * A DeviceInitQueue started during view setup sets the initializing flag, and while that flag is
 * set, back navigation and device actions are blocked until the queue finishes, times out or event
 * type 226 arrives.
 */
package cn.sellavia.app.android.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.device.AppHelper;
import app.device.DeviceInitQueue;
import app.device.PreferenceStore;
import app.bluetooth.BluetoothHelper;

import ca.soldator.util.BluetoothBondUtil;

import cn.sellavia.app.android.BuildConfig;
import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.MdlLoginResponse;
import cn.sellavia.app.android.entity.MdlUserInfo;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.util.ChipUtil;
import cn.sellavia.app.android.service.BaseChipService;
import cn.sellavia.app.android.ui.MyApp;
import cn.sellavia.app.android.ui.setting.hearingtest.LogUploadPresenter;
import cn.sellavia.app.android.ui.setting.view.SettingCallback;
import cn.sellavia.app.android.ui.tab.SceneActivity;

import com.briravio.guoguo.babylib.dialogs.CommonDialog;
import com.briravio.guoguo.babylib.dialogs.CommonDialogHelper;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;
import com.briravio.guoguo.babylib.ui.mvp.LoadingHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import app.resources.util.AnalyticsUtil;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;
import app.resources.util.ResUtil;
import app.resources.listener.OnViewClickListener;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends MVPBaseActivity<LogUploadPresenter> implements SettingCallback {
    /**
     * Read once from MyApp in initViews. The callbacks, onActivityResult and the dialog actions
     * all dereference it, so they rely on initViews having run first; onLoginResult changes it and
     * saves it back.
     */
    private MdlUserInfo userInfo;
    /**
     * Holds whichever confirmation dialog was shown last; dismissDialog hides it and sets the
     * field to null, and onDestroy calls dismissDialog too.
     */
    private CommonDialog commonDialog;

    private TextView uploadLogView;
    /**
     * Registered in initViews; registerForActivityResult must be called before the activity
     * reaches the STARTED state, so this registration cannot be moved into a click handler.
     */
    private ActivityResultLauncher<Intent> helpDebugLauncher;

    private TextView hapticFeedbackView;
    /**
     * Set from the return value of chipController.start() and cleared by onFinished, onTimeout or
     * event 226. While it is true, goBack and every DeviceActionClickListener click only show the
     * wait toast.
     */
    private boolean initializing;
    private DeviceInitQueue chipController;


    /**
     * The checks run in a fixed order: initialization, then connection, then dispatch by id. A
     * click during initialization therefore shows only the wait toast, even when no device is
     * connected.
     */
    private class DeviceActionClickListener extends OnViewClickListener {
        @Override
        public void onViewClick(View view) {
            if (initializing) {
                ToastUtil.showShort(R.string.initializing_device_and_wait);
                return;
            }

            // The action goes ahead when either isLeftConnected() or isRightConnected() is true; only when both
            // are false is the user told no device is connected.
            if (!BluetoothHelper.isLeftConnected() && !BluetoothHelper.isRightConnected()) {
                ToastUtil.showShort(R.string.device_no_connected);
                return;
            }
            // Any id not listed below falls through without doing anything.
            int vId = view.getId();
            if (vId == R.id.tvRemoveBond) {
                showRemoveBondDialog();
            } else if (vId == R.id.tvResetFactory) {
                showResetFactoryDialog();
            } else if (vId == R.id.tvScene) {
                openScene();
            } else if (vId == R.id.tvDeviceDetail) {
                openDeviceDetail();
            } else if (vId == R.id.tvBatteryInfo) {
                openBatteryInfo();
            } else if (vId == R.id.tvUploadParam) {
                uploadParam();
            } else if (vId == R.id.tvHelpCalibration) {
                onHelpCalibration();
            }
        }
    }

    @Override
    public void onBindResult(MdlBaseHttpResp mdlBaseHttpResp) {
        // Only Code 0 shows the server's Message; other codes are ignored without feedback.
        if (mdlBaseHttpResp.Code == 0) {
            ToastUtil.showMessage(mdlBaseHttpResp.Message);
        }
    }

    @Override
    public void onRefreshResult(MdlBaseHttpResp mdlBaseHttpResp) {
        if (mdlBaseHttpResp.Code == 0) {
            ToastUtil.showShort(R.string.handle_success);
        }
    }

    @Override
    public void onLogoutResult(MdlBaseHttpResp mdlBaseHttpResp) {
        // Only a successful response clears the _PWD_HAS_BEEN_SET preference and logs out; with
        // any other code the user stays on this screen.
        if (mdlBaseHttpResp.Code == 0) {
            PreferenceStore.putBoolean("_PWD_HAS_BEEN_SET", false);
            AppHelper.logout(this);
        }
    }

    @Override
    public void onLoginResult(MdlBaseHttpResp<MdlLoginResponse> mdlBaseHttpResp) {
        // On success the local wx_unionid is emptied and saved, and updateUnboundWechatView then
        // hides that row because the id is now empty.
        if (mdlBaseHttpResp.Code == 0) {
            userInfo.wx_unionid = "";
            PreferenceStore.saveUserInfo(userInfo);

            ToastUtil.showShort(R.string.handle_success);
            updateUnboundWechatView();
        }
    }

    @Override
    public void onFactoryResetResult(MdlBaseHttpResp resp){
        // Unlike the other callbacks this does not check resp.Code, so the cleanup runs and the
        // progress shown by resetFactory is dismissed for every response.
        ChipUtil.clearCalibrationFixTimesAndSceneIndex();
        ToastUtil.dismissProgress(this);
    }

    @Override
    protected LogUploadPresenter createPresenter() {
        return new LogUploadPresenter(this);
    }

    @Override
    protected int getTitleRes() {
        return R.string.setting;
    }

    /**
     * Called from initViews to make the left toolbar view visible.
     */
    protected void showToolbarLeft() {
        View vLeft = findView(R.id.toolbarLeft);
        vLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5 is handled here. A result other than RESULT_OK is dropped without a
        // message, a _CONTENT extra that differs from userInfo.authCode shows an error toast, and
        // a match opens the help-debug screen.
        if(requestCode == 5) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            String authCode = data.getStringExtra("_CONTENT");
            if (!TextUtils.equals(userInfo.authCode, authCode)) {
                ToastUtil.showShort(R.string.input_audiometrists_pwd_error);
                return;
            }
            launchHelpDebug();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // DeviceInitQueue was given this activity and a listener that writes initializing, so it
        // is detached here. releaseChipController also nulls the field, so a second call does
        // nothing.
        dismissDialog();
        releaseChipController();
    }

    @Override
    public void onEventBusMessage(MdlEventBus eventBus) {
        super.onEventBusMessage(eventBus);
        // Event type 226 is a third way, besides onFinished and onTimeout, to end the initializing
        // state.
        if (eventBus.eventType == 226) {
            this.initializing = false;
        }
    }

    @Override
    protected void goBack() {
        // Refuses to leave while the queue is initializing, the same gate that
        // DeviceActionClickListener applies.
        if (this.initializing) {
            ToastUtil.showShort(R.string.initializing_device_and_wait);
        } else {
            super.goBack();
        }
    }

    @Override
    protected void initViews() {
        showToolbarLeft();
        userInfo = MyApp.instance.getUserInfo();
        TextView helpCalibrationView = findView(R.id.tvHelpCalibration);
        // Visible only when userInfo.hasAssistPerm is set, and its clicks still pass the
        // initialization and connection checks.
        helpCalibrationView.setVisibility(userInfo.hasAssistPerm ? View.VISIBLE : View.GONE);
        helpCalibrationView.setOnClickListener(new DeviceActionClickListener());
        findView(R.id.tvResetFactory).setOnClickListener(new DeviceActionClickListener());
        findView(R.id.tvScene).setOnClickListener(new DeviceActionClickListener());
        findView(R.id.tvRemoveBond).setOnClickListener(new DeviceActionClickListener());
        findView(R.id.tvUploadParam).setOnClickListener(new DeviceActionClickListener());
        findView(R.id.tvDeviceDetail).setOnClickListener(new DeviceActionClickListener());
        // The about, log-off, logout, upload-log and haptic rows use SettingClickListener, so they
        // work with no device connected and during initialization.
        findView(R.id.tvAboutUs).setOnClickListener(new SettingClickListener());
        findView(R.id.tvLogoff).setOnClickListener(new SettingClickListener());
        findView(R.id.tvLogout).setOnClickListener(new SettingClickListener());

        uploadLogView = findView(R.id.tvUploadLog);
        uploadLogView.setOnClickListener(new SettingClickListener());

        // The callback ignores the ActivityResult and only re-evaluates the upload-log row, so the
        // row matches AnalyticsUtil.isDebugEnabled() as it stands when the launched screen
        // returns.
        helpDebugLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        updateUploadLogVisibility();
                    }
                }
        );
        updateUploadLogVisibility();

        hapticFeedbackView = findView(R.id.tvHapticFeedback);
        hapticFeedbackView.setOnClickListener(new SettingClickListener());
        // The icon starts from the stored setting; toggleHapticFeedback flips that same stored
        // value and redraws the icon.
        updateHapticFeedbackIcon(AnalyticsUtil.isHapticFeedbackEnabled());

        // Battery info appears only in beta or debug builds; a build type of release, for example,
        // gives false and hides the row.
        boolean showBatteryInfo = TextUtils.equals(BuildConfig.BUILD_TYPE, "beta") || TextUtils.equals(BuildConfig.BUILD_TYPE, "debug");
        TextView batteryInfoView = findView(R.id.tvBatteryInfo);
        batteryInfoView.setOnClickListener(new DeviceActionClickListener());
        batteryInfoView.setVisibility(showBatteryInfo ? View.VISIBLE : View.GONE);

        updateUnboundWechatView();
        // Runs last, after every listener exists; if start() returns false, the device rows are
        // usable at once.
        initChipController();
    }

    private void openAboutAndHelp() {
        Intent intent = new Intent(this, AboutAndHelpActivity.class);
        startActivity(intent);
    }

    private void openBatteryInfo() {
        Intent intent = new Intent(this, BatteryInfoActivity.class);
        startActivity(intent);
    }

    private void openDeviceDetail() {
        Intent intent = new Intent(this, DeviceDetailActivity.class);
        startActivity(intent);
    }

    private void toggleHapticFeedback() {
        // Reads the stored value, not the icon, so the view follows storage: a stored true becomes
        // false, is saved, and then the off icon is drawn.
        boolean enabled = !AnalyticsUtil.isHapticFeedbackEnabled();
        AnalyticsUtil.setHapticFeedbackEnabled(enabled);
        updateHapticFeedbackIcon(enabled);
    }

    private void onHelpCalibration() {
        // Opens HelpDebugActivity straight away; the row that leads here is visible only when
        // hasAssistPerm is set.
        launchHelpDebug();
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hideLoading(this);
    }

    @Override
    public void showLoading() {
        LoadingHelper.showLoading(this);
    }

    private void showLogoffDialog(){
        commonDialog=new CommonDialog(this, ResUtil.getString(R.string.logoff), ResUtil.getString(R.string.logoff_notice), new CommonDialog.OnCommonDialogListener() {
            @Override
            public void onCancel() {
                dismissDialog();
            }

            @Override
            public void onConfirm() {
                // The dialog is dismissed first, then logoff sends the uid to
                // presenter.uploadConfig.
                dismissDialog();
                logoff();
            }

            @Override
            public boolean canDismiss() {
                // Each dialog delegates its dismiss decision to CommonDialogHelper.shouldDismiss
                // with its own listener.
                return CommonDialogHelper.shouldDismiss(this);
            }
        });
        commonDialog.show();
    }

    private void showLogoutDialog(){
        commonDialog=new CommonDialog(this, "", ResUtil.getString(R.string.logout_notice), new CommonDialog.OnCommonDialogListener() {
            @Override
            public void onCancel() {
                dismissDialog();
            }

            @Override
            public void onConfirm() {
                // Confirming calls AppHelper.logout directly with no server request, while
                // onLogoutResult also resets the password preference.
                dismissDialog();
                AppHelper.logout(SettingActivity.this);
            }

            @Override
            public boolean canDismiss() {
                return CommonDialogHelper.shouldDismiss(this);
            }
        });
        commonDialog.show();
    }

    private void showRemoveBondDialog(){
        commonDialog=new CommonDialog(this, ResUtil.getString(R.string.remove_bond), ResUtil.getString(R.string.remove_bond_notice), new CommonDialog.OnCommonDialogListener() {
            @Override
            public void onCancel() {
                dismissDialog();
            }

            @Override
            public void onConfirm() {
                dismissDialog();
                // Each side is handled on its own: Left only when isLeftConnected() is true, Right
                // only when isRightConnected() is true. Both, one or neither may run.
                if(BluetoothHelper.isLeftConnected()) {
                    BluetoothHelper.disconnectSide(ChipProfileModel.Side.Left);
                    StringUtil.sleep(100L);
                    // calling thread sleeps 100 ms between the disconnect and removeBond. The
                    // address comes from the side's chip profile and is resolved through
                    // BaseChipService.serviceInstance, which must not be null at this point.
                    BluetoothBondUtil.removeBond(BaseChipService.serviceInstance.getBluetoothDevice(BluetoothHelper.getChipProfile(ChipProfileModel.Side.Left).address));
                }
                if(BluetoothHelper.isRightConnected()) {
                    BluetoothHelper.disconnectSide(ChipProfileModel.Side.Right);
                    StringUtil.sleep(100L);
                    BluetoothBondUtil.removeBond(BaseChipService.serviceInstance.getBluetoothDevice(BluetoothHelper.getChipProfile(ChipProfileModel.Side.Right).address));
                }

            }

            @Override
            public boolean canDismiss() {
                return CommonDialogHelper.shouldDismiss(this);
            }
        });
        commonDialog.show();
    }

    private void showResetFactoryDialog(){
        commonDialog = new CommonDialog(this, ResUtil.getString(R.string.reset_factory), ResUtil.getString(R.string.reset_factory_notice), new CommonDialog.OnCommonDialogListener() {
            @Override
            public void onCancel() {
                dismissDialog();
            }

            @Override
            public void onConfirm() {
                dismissDialog();
                resetFactory();
            }

            @Override
            public boolean canDismiss() {
                return CommonDialogHelper.shouldDismiss(this);
            }
        });
        commonDialog.show();
    }

    private void openScene(){
        Intent intent = new Intent(this, SceneActivity.class);
        // Tells SceneActivity, through the _FROM_SETTING extra, that it was opened from this
        // screen.
        intent.putExtra("_FROM_SETTING", true);
        startActivity(intent);
    }


    private void showUnboundWechatDialog(){
        commonDialog = new CommonDialog(this, ResUtil.getString(R.string.unbound_wechat), ResUtil.getString(R.string.unbound_wechat_notice), new CommonDialog.OnCommonDialogListener() {
            @Override
            public void onCancel() {
                dismissDialog();
            }

            @Override
            public void onConfirm() {
                dismissDialog();
                unboundWechat();
            }

            @Override
            public boolean canDismiss() {
                return CommonDialogHelper.shouldDismiss(this);
            }
        });
        commonDialog.show();
    }

    private void uploadLog(){
        // Whether the work succeeds depends entirely on the presenter; this screen only starts it.
        presenter.uploadLogs();
    }


    private void uploadParam(){
        presenter.uploadDeviceParams();
    }

    private void launchHelpDebug() {
        Intent intent = new Intent(this, HelpDebugActivity.class);
        // Going through helpDebugLauncher is what refreshes the upload-log row on return; it needs
        // the registration done in initViews.
        helpDebugLauncher.launch(intent);
    }

    private void dismissDialog(){
        // The null check turns repeated calls into no-ops, and the reference is dropped whether or
        // not the dialog was still showing.
        if(commonDialog!=null){
            if(commonDialog.isShowing())
                commonDialog.dismiss();
            commonDialog =null;
        }
    }

    /**
     * These rows need no device, so there is no initializing or connection check before dispatch.
     */
    private class SettingClickListener extends OnViewClickListener {
        @Override
        public void onViewClick(View view) {
            int vId = view.getId();
            if (vId == R.id.tvLogoff) {
                showLogoffDialog();
            } else if (vId == R.id.tvLogout) {
                showLogoutDialog();
            } else if (vId == R.id.tvUnboundWechat) {
                // tvUnboundWechat has this listener only while wx_unionid is non-empty, as set by
                // updateUnboundWechatView.
                showUnboundWechatDialog();
            } else if (vId == R.id.tvAboutUs) {
                openAboutAndHelp();
            } else if (vId == R.id.tvUploadLog) {
                uploadLog();
            } else if (vId == R.id.tvHapticFeedback) {
                toggleHapticFeedback();
            }
        }
    }

    private void logoff() {
        Map<String, Object> params = new HashMap<>();
        // Only the uid is sent, under the key id.
        params.put("id", userInfo.uid);
        presenter.uploadConfig(params);
    }

    private void unboundWechat() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", userInfo.uid);
        // Both values come from userInfo, and this path is reached only through the row that is
        // shown while wx_unionid is non-empty.
        params.put("unionId", userInfo.wx_unionid);
        presenter.uploadRecord(params);
    }

    private void updateHapticFeedbackIcon(boolean enabled) {
        int iconRes = enabled ? R.drawable.ic_haptic_feedback_switch_on : R.drawable.ic_haptic_feedback_switch_off;
        // The chosen icon goes in one position and 0 is passed for the other three.
        ResUtil.setCompoundDrawables(hapticFeedbackView,0,0, iconRes,0);
    }

    private void updateUnboundWechatView() {
        TextView vUnboundWechat = findView(R.id.tvUnboundWechat);
        // A null or empty id hides the row and removes its listener, so the hidden row cannot open
        // the dialog.
        if (TextUtils.isEmpty(userInfo.wx_unionid)) {
            vUnboundWechat.setVisibility(View.GONE);
            vUnboundWechat.setOnClickListener(null);
        } else {
            vUnboundWechat.setVisibility(View.VISIBLE);
            vUnboundWechat.setOnClickListener(new SettingClickListener());
        }
    }

    private void updateUploadLogVisibility() {
        // Beta builds always show the row; other builds show it only when isDebugEnabled() is
        // true, so a debug build with debugging off hides it.
        boolean showFunction = TextUtils.equals(BuildConfig.BUILD_TYPE, "beta") || AnalyticsUtil.isDebugEnabled();
        uploadLogView.setVisibility(showFunction ? View.VISIBLE : View.GONE);
    }

    private void initChipController() {
        // An existing queue is reused, so a second call creates no new listener, but start() still
        // runs and resets initializing.
        if (chipController == null) {
            chipController = new DeviceInitQueue(this, new DeviceInitQueue.DeviceInitListener() {
                @Override
                public void onFinished() {
                    initializing = false;
                }

                @Override
                public void onSideStarted(ChipProfileModel.Side side) {

                }

                @Override
                public void onTimeout() {
                    initializing = false;
                }
            });
        }
        // The initializing flag takes the value start() returns.
        this.initializing = chipController.start();
    }

    private void releaseChipController() {
        if (chipController != null) {
            chipController.detach();
            chipController = null;
        }
    }

    private void resetFactory(){
        // The progress stays up until onFactoryResetResult dismisses it.
        ToastUtil.showProgress(this, R.string.writing_2_device);
        presenter.startFactoryReset();
    }
}
