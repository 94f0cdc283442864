/*
 * Hosts three tab fragments (home, calibration, audiometry) behind a bottom radio group and turns
 * Bluetooth and server events into dialogs. Checking a radio button fires BottomNavListener, which
 * calls switchTab to hide the current fragment and add or show the target, so checkTabRadio is how
 * other code changes tabs. Bus events lead to error dialogs, three kinds of which appear only once
 * per device address through sets kept in PreferenceStore, and every error dialog also uploads a
 * report through the presenter. Presenter callbacks store the user profile and open the
 * congratulation and replace-rubber guide chain, while scan callbacks drive the scan, timeout and
 * Bluetooth restart dialogs.
 */
package cn.sellavia.app.android.ui.tab;

import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.CongratulationDialog;
import cn.sellavia.app.android.dialog.ConnectingDialog;
import cn.sellavia.app.android.dialog.ScanDeviceDialog;
import cn.sellavia.app.android.dialog.ScanTimeoutDialog;
import cn.sellavia.app.android.dialog.ShowGifDialog;
import cn.sellavia.app.android.entity.MdlScanNewDevice;
import cn.sellavia.app.android.entity.MdlUserInfo;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ui.MyApp;
import cn.sellavia.app.android.ui.common.MVPBaseHandleBLEActivity;
import cn.sellavia.app.android.ui.tab.calibration.ReplaceRubberPresenter;
import cn.sellavia.app.android.ui.tab.mvp.view.UserInfoView;

import app.device.AppHelper;
import app.device.PreferenceStore;
import app.bluetooth.BluetoothHelper;

import com.briravio.guoguo.babylib.dialogs.CommonDialog;
import com.briravio.guoguo.babylib.dialogs.OneButtonDialog;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.LoadingHelper;
import com.briravio.guoguo.babylib.ui.AppState;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.tencent.bugly.crashreport.CrashReport;

import app.resources.util.AnalyticsUtil;
import lib.android.base.core.utils.BleEventRegistrar;
import app.resources.util.MainHandler;
import app.resources.util.ResUtil;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TabActivity extends MVPBaseHandleBLEActivity<ReplaceRubberPresenter>
        implements UserInfoView {

    /**
     * Static, so it outlives a single activity instance; 0 means no first press is pending, and
     * onDestroy zeroes it so a new instance starts clean.
     */
    private static int backPressCount;

    private RadioButton audiometryButton;
    private RadioGroup bottomNavGroup;
    private RadioButton calibrationButton;
    /**
     * Radio id of the visible tab, 0 before the first switchTab; it keys fragments and lets
     * checkTabRadio skip re-selecting the tab already shown.
     */
    private int currentTabId = 0;

    /**
     * Set in initViews and cleared in onDestroy, so it is null whenever no instance has its views
     * ready.
     */
    public static TabActivity instance = null;
    /**
     * Device index from the "_DATA" extra, -1 when absent; initSideFromIntent maps 1 to the right
     * side and 0 or 2 to the left side.
     */
    public int initialTab = -1;
    private RadioButton homeButton;


    /**
     * Passed to each new ScanTimeoutDialog and flipped after every showing, so the first timeout
     * gets true, the second false, the third true, and so on.
     */
    private boolean retryEnabled = true;

    /**
     * Radio selection, whether by the user or by setChecked in checkTabRadio, reaches switchTab
     * through this listener.
     */
    private class BottomNavListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switchTab(checkedId);
        }
    }


    private FragmentManager fragmentManager;
    private BleEventRegistrar bleEventRegistrar;
    private ShowGifDialog gifDialog;
    private CongratulationDialog congratulationDialog;
    private ConnectingDialog connectingDialog;
    private OneButtonDialog errorDialog;
    private CommonDialog commonDialog;
    private ScanDeviceDialog scanDeviceDialog;
    private ScanTimeoutDialog scanTimeoutDialog;
    /**
     * Fragments created by switchTab, keyed by radio id and reused on later switches; null until
     * the first switchTab.
     */
    private SparseArray<Fragment> fragments;

    /**
     * Replaces any open congratulation dialog; its next action opens the replace-rubber guide.
     */
    @Override
    public void showMessage(String message) {
        dismissCongratulationDialog();
        congratulationDialog = new CongratulationDialog(this, message, new CongratulationDialog.NextListener() {
            @Override
            public void onNext() {
                showReplaceRubberGuide();
            }
        });
        congratulationDialog.show();
    }

    @Override
    protected ReplaceRubberPresenter createPresenter() {
        return new ReplaceRubberPresenter(this);
    }

    /**
     * disableBluetoothLauncher is launched by the timeout dialog's retry, and
     * enableBluetoothLauncher by requestEnableBluetooth once Bluetooth reports closed.
     */
    private ActivityResultLauncher<Intent> disableBluetoothLauncher;
    private ActivityResultLauncher<Intent> enableBluetoothLauncher;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, so switchTab finds it whenever initViews runs.
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        // 恢复状态的时候 移除在横竖屏时碎片创建的 tag
        if (savedInstanceState != null) {
            // fragments is empty on a recreated activity, so if these restored instances stayed,
            // switchTab would add fresh copies on top of them.
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            Fragment calibrationFragment = fragmentManager.findFragmentByTag(TAG_CALIBRATION);
            if (calibrationFragment != null) transaction.remove(calibrationFragment);

            Fragment homeFragment = fragmentManager.findFragmentByTag(TAG_HOME);
            if (homeFragment != null) transaction.remove(homeFragment);

            Fragment audiometryFragment = fragmentManager.findFragmentByTag(TAG_AUDIOMETRY);
            if (audiometryFragment != null) transaction.remove(audiometryFragment);

            transaction.commitAllowingStateLoss();
        }

        super.onCreate(savedInstanceState);

        bleEventRegistrar = new BleEventRegistrar();
        bleEventRegistrar.register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tab;
    }

    @Override
    protected void onDestroy() {
        instance = null;

        // Drops the pending back-press reset so its runnable cannot run after this instance is
        // gone; the static count is zeroed directly instead.
        MainHandler.getInstance().removeMessages(4645);
        backPressCount = 0;
        if (bleEventRegistrar != null) {
            bleEventRegistrar.unregister(this);
            bleEventRegistrar = null;
        }

        // Dismisses and clears every dialog so none stays attached to the window of the destroyed
        // activity.
        dismissScanDialog();
        dismissConnectingDialog();
        dismissCongratulationDialog();
        dismissGifDialog();
        dismissErrorDialog();
        dismissScanTimeoutDialog();
        dismissCommonDialog();

        super.onDestroy();
    }

    @Override
    protected void onFirstResume() {

    }

    @Override
    public void onEventBusMessage(MdlEventBus msg) {
        super.onEventBusMessage(msg);
        // Event types 226 and 229 both toast the disconnected text and return to the home tab; 229
        // also opens the scan timeout dialog.
        switch (msg.eventType) {
            case 226:
                ToastUtil.showToast(R.string.disconnected);
                ToastUtil.dismissAll(this);
                checkTabRadio(R.id.rbHome);
                break;
            case 229:
                ToastUtil.showToast(R.string.disconnected);
                ToastUtil.dismissAll(this);
                checkTabRadio(R.id.rbHome);
                showScanTimeout();
                break;
            case 57348:
                BluetoothDevice device = (BluetoothDevice) msg.data;
                // Shown once per device address: the address joins the DAMAGE_ERROR set in
                // PreferenceStore and the dialog with its report follows, while a later event for
                // the same address only logs.
                Set<String> damageError = PreferenceStore.getStringSet(DAMAGE_ERROR);
                if (!damageError.contains(device.getAddress())) {
                    damageError.add(device.getAddress());
                    PreferenceStore.putStringSet(DAMAGE_ERROR, damageError);

                    showErrorDialog(7160001, ResUtil.getString(R.string.may_be_lost_firmware), device.getName() + "\n" + device.getAddress());
                } else {
                    ToastUtil.logInfo("本地SP已缓存了【%s】可能丢固件的情况，不需要发邮件通知了", device.getAddress());
                }
                break;
            case 57345:
                // Disconnects the device carried by the event before showing the fixed
                // connect-error dialog.
                BluetoothHelper.disconnectDevice(((BluetoothDevice) msg.data).getAddress());

                showConnectError133();
                break;
            case 254:
                // Unlike the neighbouring cases, this one keeps no per-address set, so every event
                // shows the dialog and sends a report.
                String address = (String) msg.data;
                showErrorDialog(7160004, ResUtil.getString(R.string.exception_question), address);
                break;
            case 253:
                String address2DiffFirmware = (String) msg.data;
                // Same once-per-address rule as the firmware-damage case, with its own preference
                // set.
                Set<String> sp2SideDiffFirmware = PreferenceStore.getStringSet(_2_SIDE_DEVICE_FIRMWARE_DIFFERENT);
                if (!sp2SideDiffFirmware.contains(address2DiffFirmware)) {
                    sp2SideDiffFirmware.add(address2DiffFirmware);
                    PreferenceStore.putStringSet(_2_SIDE_DEVICE_FIRMWARE_DIFFERENT, sp2SideDiffFirmware);

                    showErrorDialog(7160003, ResUtil.getString(R.string._2_side_device_firmware_different), address2DiffFirmware);
                } else {
                    ToastUtil.logInfo("本地SP已缓存了【%s】两边固件不同的情况，不需要发邮件通知了", address2DiffFirmware);
                }
                break;
            case 255:
                String address2DiffType = (String) msg.data;
                // Once-per-address again, using the type-difference set.
                Set<String> sp2SideDiffType = PreferenceStore.getStringSet(_2_SIDE_DEVICE_TYPE_DIFFERENT);
                if (!sp2SideDiffType.contains(address2DiffType)) {
                    sp2SideDiffType.add(address2DiffType);
                    PreferenceStore.putStringSet(_2_SIDE_DEVICE_TYPE_DIFFERENT, sp2SideDiffType);

                    showErrorDialog(7160005, ResUtil.getString(R.string._2_side_device_type_different), address2DiffType);
                } else {
                    ToastUtil.logInfo("本地SP已缓存了【%s】两边固件不同的情况，不需要发邮件通知了", address2DiffType);
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the getIntent calls below, and any later ones, see this intent instead
        // of the one that launched the activity.
        setIntent(intent);
        // UseCourseActivity sends "_DATA" as the int device index, read as initViews reads it; the
        // audiometry result sends an integer list, for which this gives -1.
        initialTab = getIntent().getIntExtra("_DATA", -1);
        initSideFromIntent();
        // Without "_CONTENT" the calibration tab is selected; checkTabRadio does nothing if that
        // tab is already showing.
        int tabId = getIntent().getIntExtra("_CONTENT", R.id.rbCalibration);
        ArrayList<Integer> data = getIntent().getIntegerArrayListExtra("_DATA");
        // data is null unless "_DATA" holds an integer list.
        presenter.checkReplaceNotice(data);
        checkTabRadio(tabId);
    }

    /**
     * Each dismiss helper below follows one pattern: dismiss only if showing, then null the field,
     * so the next show builds a fresh dialog and repeated calls do nothing.
     */
    private void dismissCongratulationDialog() {
        if (congratulationDialog != null) {
            if (congratulationDialog.isShowing()) {
                congratulationDialog.dismiss();
            }
            congratulationDialog = null;
        }
    }

    private void dismissErrorDialog() {
        if (errorDialog != null) {
            if (errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            errorDialog = null;
        }
    }

    private void dismissConnectingDialog() {
        if (connectingDialog != null) {
            if (connectingDialog.isShowing()) {
                connectingDialog.dismiss();
            }
            connectingDialog = null;
        }
    }

    private void dismissCommonDialog() {
        if (commonDialog != null) {
            if (commonDialog.isShowing()) {
                commonDialog.dismiss();
            }
            commonDialog = null;
        }
    }

    private void dismissScanDialog() {
        if (scanDeviceDialog != null) {
            if (scanDeviceDialog.isShowing()) {
                scanDeviceDialog.dismiss();
            }
            scanDeviceDialog = null;
        }
    }

    private void dismissScanTimeoutDialog() {
        if (scanTimeoutDialog != null) {
            if (scanTimeoutDialog.isShowing()) {
                scanTimeoutDialog.dismiss();
            }
            scanTimeoutDialog = null;
        }
    }

    private void dismissGifDialog() {
        if (gifDialog != null) {
            if (gifDialog.isShowing()) {
                gifDialog.dismiss();
            }
            gifDialog = null;
        }
    }

    /**
     * Replaces any open error dialog with one carrying a fixed title and message.
     */
    private void showConnectError133() {
        dismissErrorDialog();
        errorDialog = new OneButtonDialog(this, R.string.connect_error_133, R.string.connect_error_133_msg, null);
        errorDialog.show();
    }

    private static final String DAMAGE_ERROR = "ERROR_FIRMWARE_DAMAGE";
    private static final String _2_SIDE_DEVICE_FIRMWARE_DIFFERENT = "_2_SIDE_DEVICE_FIRMWARE_DIFFERENT";
    private static final String _2_SIDE_DEVICE_TYPE_DIFFERENT = "_2_SIDE_DEVICE_TYPE_DIFFERENT";

    /**
     * Closes the scan and common dialogs first because the result reuses the commonDialog field;
     * the report is sent before any later change to msg, so it carries the original text.
     */
    private void showErrorDialog(int errorType, String subjectTitle, String msg) {
        dismissScanDialog();
        dismissCommonDialog();

        sendErrorMail(errorType, subjectTitle, msg); // 保证每次出现错误都会把邮件发送给研发


        // 非正式包才附加固件损坏的说明
        if (errorType == 7160001 && (!TextUtils.equals("release", "release") || !TextUtils.equals("sellavia", "sellavia"))) msg += "\n" + ResUtil.getString(R.string.connect_error_firmware_damage_msg);

        // Confirm opens the dialer and leaves the dialog open; only cancel closes it.
        commonDialog = new CommonDialog(this, subjectTitle, msg, new CommonDialog.OnCommonDialogListener() {
            @Override
            public void onCancel() {
                dismissCommonDialog();
            }

            @Override
            public void onConfirm() {
                callCustomerService();
            }
        });
        commonDialog.show();
        commonDialog.cancelButton.setTextColor(ResUtil.getColor(R.color.black));
        commonDialog.cancelButton.setText(R.string.i_know);
        commonDialog.confirmButton.setText(R.string.custom_server_contact);
    }

    /**
     * ACTION_DIAL only fills the number into the dialer; the user still places the call.
     */
    private void callCustomerService() {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(StringUtil.format("tel:%s", "400-000-0000")));
        // 跳转新Activity(可选)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Builds the map passed to presenter.uploadData: subject is the title plus the current time,
     * type is the error code, and content lists the user's phone, name, system info and msg.
     */
    private void sendErrorMail(int errorType, String subjectTitle, String msg) {
        Map<String, Object> map = new HashMap<>();
        map.put("subject", subjectTitle + "，时间:" + StringUtil.currentTimeString());
        map.put("type", errorType);
        String content = StringUtil.format("用户手机号:%s\n" +
                        "姓名:%s\n\n " +
                        "系统信息\n:%s\n\n " +
                        "设备\n:%s\n",
                MyApp.instance.getUserInfo().phone,
                MyApp.instance.getUserInfo().name,
                StringUtil.getSystemInfo(),
                msg);

        if (errorType == 7160001) { // 丢固件类型的错误，需要附加用户操作记录
            content+="\r\n\r\n用户操作:\r\n";
            content+=AnalyticsUtil.getUserActionLog();
        }
        map.put("content", content);
        map.put("target", "reports@mail.example");

        presenter.uploadData(map);
    }


    @Override
    protected void initViews() {
        instance = this;
        // Launch extras are read before anything uses them: the offline flag goes to AppState, and
        // initialTab feeds the side choice at the end of this method.
        AppState.offlineControl = getIntent().getBooleanExtra("_EXTRA_OFFLINE_CONTROL", false);
        initialTab = getIntent().getIntExtra("_DATA", -1);

        presenter.loadData();

        PreferenceStore.putInt("_FIRST_GO_2_APP_V6", 1);

        bottomNavGroup = findView(R.id.rgBottomNav);
        bottomNavGroup.setOnCheckedChangeListener(new BottomNavListener());

        calibrationButton = findView(R.id.rbCalibration);
        homeButton = findView(R.id.rbHome);
        audiometryButton = findView(R.id.rbAudiometry);

        // Android requires registration before the activity reaches STARTED, so these must not
        // move into the dialog callbacks that launch them.
        disableBluetoothLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                int resultCode = result.getResultCode();
            }
        });

        enableBluetoothLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                int resultCode = result.getResultCode();
            }
        });

        refreshSession();
        reportUserId();

        // Shows the home tab through switchTab directly, without touching the radio buttons.
        switchTab(R.id.rbHome);

        // Runs after initialTab is read, so side and waitingForBle reflect the launch intent.
        initSideFromIntent();
    }

    /**
     * Leaves side and waitingForBle unchanged for any other index, such as the default -1.
     */
    private void initSideFromIntent() {
        if (initialTab == 1) {
            side = ChipProfileModel.Side.Right;
            waitingForBle = true;
        } else {
            if (initialTab == 0 || initialTab == 2) {
                side = ChipProfileModel.Side.Left;
                waitingForBle = true;
            }
        }
    }

    /**
     * Looks up the cached calibration fragment; if it exists and its calibrating flag is set, it
     * toasts a wait message and returns true. It returns false when that tab was never opened.
     */
    private boolean isCalibrating() {
        if (fragments.get(R.id.rbCalibration) != null) {
            boolean calibrating = ((TabItemCalibrationFragment) fragments.get(R.id.rbCalibration)).calibrating;
            if (calibrating) {
                ToastUtil.showToast(R.string.initializing_device_and_wait);
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing while calibration runs. A first press toasts and queues message 4645, whose
     * runnable resets the count after 2000 ms; a second press before then cancels that message and
     * exits the app.
     */
    @Override
    protected void goBack() {
        if (isCalibrating()) {
            ToastUtil.logInfo("检查是否在初始化");
            return;
        }

        if (backPressCount == 0) {
            ToastUtil.showToast(R.string.click_again_go_desktop);
            backPressCount++;
            // 2秒内未再次点击则重置计数
            Message msg = MainHandler.getInstance().obtainMessage();
            msg.what = 4645;
            msg.obj = new Runnable() {
                @Override
                public void run() {
                    backPressCount = 0;
                }
            };
            MainHandler.getInstance().sendMessageDelayed(msg, 2 * 1000);
        } else if (backPressCount >= 1) {
            MainHandler.getInstance().removeMessages(4645);
            StringUtil.exitApp(true);

            backPressCount = 0;
        }
    }

    /**
     * Code 0 takes the server profile; any other code falls back to the profile stored in
     * PreferenceStore, which applyUserInfo then saves again.
     */
    @Override
    public void onUserInfo(MdlBaseHttpResp<MdlUserInfo> resp) {
        MdlUserInfo userInfo;
        if (resp.Code == 0) {
            userInfo = resp.Data;
        } else {
            userInfo = PreferenceStore.getUserInfo();
            ToastUtil.logWarning("从SP获取User信息");
        }

        applyUserInfo(userInfo);
    }

    /**
     * Stores the profile in preferences and on MyApp, then tags crash reports with it; for name A
     * and phone 1 the id is name_A_phone_1.
     */
    private void applyUserInfo(MdlUserInfo userInfo) {
        PreferenceStore.saveUserInfo(userInfo);
        MyApp.instance.setUserInfo(userInfo);
        ToastUtil.logInfo("设置bugly User信息");
        CrashReport.setUserId(StringUtil.format("name_%s_phone_%s", userInfo.name, userInfo.phone));
    }

    /**
     * Returns quietly when MyApp.instance is null; reportUserId guards the same way.
     */
    private void refreshSession() {
        if (MyApp.instance == null) {
            return;
        }

        MyApp.instance.initBugly();
    }

    private void reportUserId() {
        if (MyApp.instance == null) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        // Reads the uid already held by MyApp; the response arrives in onUserInfo.
        map.put("id", MyApp.instance.getUserInfo().uid);
        presenter.submitData(map);
    }

    @Override
    public void onCheckCodeSent(MdlBaseHttpResp resp) {

    }

    @Override
    public void showLoading() {
        LoadingHelper.showLoading(this);
    }

    private static final String TAG_HOME = "_TAG_HOME";
    private static final String TAG_AUDIOMETRY = "_TAG_AUDIOMETRY";
    private static final String TAG_CALIBRATION = "_TAG_CALIBRATION";

    /**
     * Hides the current fragment, then takes the target from fragments or creates it with its tag,
     * adding it to flContainer on first use and showing it later. setMaxLifecycle RESUMED lets the
     * shown fragment resume, and commitAllowingStateLoss avoids an exception when this runs after
     * state is saved.
     */
    private void switchTab(@IdRes int layoutId) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (null == fragments) {
            fragments = new SparseArray<>();
        }

        if (currentTabId != 0) {
            Fragment fragment = fragments.get(currentTabId);

            if (!fragment.isHidden()) {
                fragmentTransaction.hide(fragment);
            }
        }

        Fragment targetFragment = fragments.get(layoutId);

        String tag = "";
        if (targetFragment == null) {
            if (layoutId == R.id.rbHome) {
                targetFragment = TabItemHomeFragment.newInstance();
                tag = TAG_HOME;
            } else if (layoutId == R.id.rbCalibration) {
                targetFragment = TabItemCalibrationFragment.newInstance();
                tag = TAG_CALIBRATION;
            } else if (layoutId == R.id.rbAudiometry) {
                targetFragment = TabItemAudiometryFragment.newInstance();
                tag = TAG_AUDIOMETRY;
            }
            fragments.put(layoutId, targetFragment);
        }


        // Updated before the commit, so checkTabRadio sees the new tab at once.
        currentTabId = layoutId;
        if (!targetFragment.isAdded()) {
            fragmentTransaction.add(R.id.flContainer, targetFragment, tag);
        } else {
            fragmentTransaction.show(targetFragment);
        }

        fragmentTransaction.setMaxLifecycle(targetFragment, Lifecycle.State.RESUMED).commitAllowingStateLoss();
    }


    /**
     * Changes tabs by checking a radio button, which fires BottomNavListener and so switchTab. It
     * does nothing when the tab is already current or before initViews has found the views, and an
     * unknown id checks nothing.
     */
    public void checkTabRadio(@IdRes int layoutId) {
        if (currentTabId == layoutId) {
            return;
        }

        if (null != bottomNavGroup) {
            if (layoutId == R.id.rbHome) {
                homeButton.setChecked(true);
            } else if (layoutId == R.id.rbCalibration) {
                calibrationButton.setChecked(true);
            } else if (layoutId == R.id.rbAudiometry) {
                audiometryButton.setChecked(true);
            }
        }
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hideLoading(this);
    }

    /**
     * Opened from the congratulation dialog's next action; each text step pairs by index with one
     * picture.
     */
    private void showReplaceRubberGuide() {
        String[] texts = ResUtil.getStringArray(R.array.replace_rubber_steps);
        // 值与 res/values/strings.xml - replace_rubber_steps 数据同序
        int[] picIds = {
                R.drawable.ic_follow_me,
                R.drawable.gif_replace_rubber_plug_3,
                R.drawable.gif_install_battery_5,
                R.drawable.gif_install_battery_6,
                R.drawable.gif_install_battery_6
        };
        dismissGifDialog();
        gifDialog = new ShowGifDialog(this, texts, picIds, new ShowGifDialog.GifFinishListener() {

            @Override
            public void onFinished() {
                dismissGifDialog();


                // After the guide, the left profile is flagged when isLeftConnected is true and the
                // right profile when isRightConnected is true.
                if (BluetoothHelper.isLeftConnected()) {
                    BluetoothHelper.getChipProfile(ChipProfileModel.Side.Left).isShowReplaceRubberDialog = true;
                }

                if (BluetoothHelper.isRightConnected()) {
                    BluetoothHelper.getChipProfile(ChipProfileModel.Side.Right).isShowReplaceRubberDialog = true;
                }
            }
        });
        gifDialog.show();
    }

    /**
     * Set when the user taps retry on the scan timeout dialog; showBluetoothClosed consumes it
     * once to turn Bluetooth back on, completing an off-then-on restart.
     */
    private boolean userWantRebootBluetooth = false;

    /**
     * A Bluetooth-off event with no pending retry is only logged.
     */
    @Override
    public void showBluetoothClosed() {
        ToastUtil.logInfo("对蓝牙关闭的监听  userWantRebootBluetooth:%s", userWantRebootBluetooth);

        if (userWantRebootBluetooth) {
            userWantRebootBluetooth = false;
            requestEnableBluetooth();
        }
    }

    /**
     * Replaces any open timeout dialog. Retry asks the system to disable Bluetooth; if no activity
     * handles that request, it reports the exception, clears the restart flag and calls
     * setMuted(false).
     */
    private void showScanTimeout() {
        dismissScanTimeoutDialog();
        scanTimeoutDialog = new ScanTimeoutDialog(this, new ScanTimeoutDialog.TimeoutListener() {
            @Override
            public void onRetry() {
                userWantRebootBluetooth=true;
                try {
                    disableBluetoothLauncher.launch(new Intent("android.bluetooth.adapter.action.REQUEST_DISABLE"));
                } catch (ActivityNotFoundException e) {
                    AppHelper.reportException(e);
                    userWantRebootBluetooth = false;

                    BluetoothHelper.setMuted(false);
                }
            }

            @Override
            public void onClose() {
                userWantRebootBluetooth = false;
            }
        }, retryEnabled);
        scanTimeoutDialog.show();
        // Flipped after the dialog is built, so this showing used the old value.
        retryEnabled = !retryEnabled;
    }

    private void requestEnableBluetooth() {
        enableBluetoothLauncher.launch(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"));
    }

    /**
     * Builds the dialog from the inherited side, as set by initSideFromIntent or the base class.
     */
    @Override
    protected void showConnecting() {
        dismissConnectingDialog();
        connectingDialog = new ConnectingDialog(this, side);
        connectingDialog.show();
    }

    @Override
    public void onDeviceFound(MdlScanNewDevice device) {

    }

    /**
     * dismissScanDialog nulls the field first, so a fresh dialog is always built for the current
     * side; choosing a device closes it and connects to that address.
     */
    @Override
    public void onPermissionsReady() {
        dismissScanDialog();

        if (null == scanDeviceDialog) {
            scanDeviceDialog = new ScanDeviceDialog(this, side, new ScanDeviceDialog.SelectionListener() {
                @Override
                public void onCancel() {
                    dismissScanDialog();
                }

                @Override
                public void onDeviceSelected(MdlScanNewDevice device) {
                    dismissScanDialog();
                    ToastUtil.logInfo("-------------点击了连接1:%s", device.device.getAddress());
                    connectDevice(device.device.getAddress());
                }
            });
            scanDeviceDialog.show();
        }
    }

    /**
     * The scan dialog closes in every case; the timeout dialog follows unless
     * shouldSkipScanTimeout is true.
     */
    @Override
    public void onScanStopped() {
        dismissScanDialog();
        if (shouldSkipScanTimeout()) {
            return;
        }
        showScanTimeout();
    }

    /**
     * True when the screen is closing or the ear being scanned for got connected meanwhile, so
     * there is no timeout to report.
     */
    private boolean shouldSkipScanTimeout() {
        return isFinishing() || BluetoothHelper.isSideConnected(side);
    }
}
