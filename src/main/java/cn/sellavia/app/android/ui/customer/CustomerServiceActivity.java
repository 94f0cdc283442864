/*
 * Customer-service screen where the user can dial the service line, open the feedback and
 * experience-rating screens, or ask for a remote update of device parameters through
 * SetupPresenter. When the views are set up, a DeviceInitQueue is started, and the initializing
 * flag taken from its start() result blocks every button and the back action. The flag is cleared
 * when the queue reports finished or timed out, or when one of two event-bus event types arrives.
 * A remote-help request reaches presenter.upload only after a confirmation dialog and a Bluetooth
 * connection check. Results return through showPrescription, which may call
 * presenter.writePrescription, and showBatteryParams, which may call presenter.updateParams.
 */
package cn.sellavia.app.android.ui.customer;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.DifferentProductDialog;
import cn.sellavia.app.android.entity.MdlPrescriptionResponse;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.util.ChipUtil;
import cn.sellavia.app.android.ui.MyApp;
import cn.sellavia.app.android.ui.customer.presenter.SetupPresenter;
import cn.sellavia.app.android.ui.customer.view.SetupView;
import cn.sellavia.app.android.ui.customer.view.SetupViewHelper;

import app.device.DeviceInitQueue;
import app.bluetooth.BluetoothHelper;
import app.resources.listener.OnViewClickListener;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;
import app.resources.util.ResUtil;

import com.briravio.guoguo.babylib.dialogs.CommonDialog;
import com.briravio.guoguo.babylib.dialogs.CommonDialogHelper;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;
import com.briravio.guoguo.babylib.ui.mvp.LoadingHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CustomerServiceActivity extends MVPBaseActivity<SetupPresenter> implements SetupView {

    /**
     * Kept so the confirm handler and onDestroy can close it; dismissRemoteHelpDialog resets it to
     * null.
     */
    private CommonDialog remoteHelpDialog;
    private DifferentProductDialog differentProductDialog;
    /**
     * Created at most once, in initDeviceConnector, and detached and dropped in onDestroy.
     */
    private DeviceInitQueue deviceConnector;
    /**
     * While true, clicks and back presses only show a wait toast. Cleared by the queue's
     * onFinished or onTimeout, or by event types 226 and 229.
     */
    private boolean initializing;

    /**
     * Closes the dialog only if it is showing, then nulls the field, so repeated calls do nothing.
     */
    private void dismissDifferentProductDialog() {
        if (differentProductDialog != null) {
            if (differentProductDialog.isShowing()) {
                differentProductDialog.dismiss();
            }
            differentProductDialog = null;
        }
    }

    private void dismissRemoteHelpDialog() {
        if (remoteHelpDialog != null) {
            if (remoteHelpDialog.isShowing()) {
                remoteHelpDialog.dismiss();
            }
            remoteHelpDialog = null;
        }
    }

    private void dialPhone() {
        // ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(StringUtil.format("tel:%s", "400-123-4567")));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openExperienceRating() {
        startActivity(new Intent(this, ExperienceRatingActivity.class));
    }

    private void openFeedback() {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    private void showRemoteHelpDialog() {
        // Each call builds a new dialog and overwrites the field. Confirm submits, then dismisses
        // and clears the field. Cancel only dismisses and keeps the reference.
        remoteHelpDialog = new CommonDialog(this, ResUtil.getString(R.string.remote_help_notice), ResUtil.getString(R.string.remote_help_msg), new CommonDialog.OnCommonDialogListener() {
            @Override
            public void onCancel() {
                if (remoteHelpDialog.isShowing()) {
                    remoteHelpDialog.dismiss();
                }
            }

            @Override
            public void onConfirm() {
                submitRemoteHelp();
                dismissRemoteHelpDialog();
            }

            @Override
            public boolean canDismiss() {
                return CommonDialogHelper.shouldDismiss(this);
            }
        });
        remoteHelpDialog.show();
    }

    private void submitRemoteHelp() {
        // If isServiceNull reports true, the request is dropped without any message.
        if (BluetoothHelper.isServiceNull()) {
            return;
        }
        // At least one side, left or right, must be connected. With neither, a toast is shown and
        // nothing is uploaded.
        if (!BluetoothHelper.isLeftConnected() && !BluetoothHelper.isRightConnected()) {
            ToastUtil.showToast(R.string.device_no_connected);
            return;
        }
        Map<String, Object> data = new HashMap<>();
        // The request body holds only the current user's uid, under the key id.
        data.put("id", MyApp.instance.getUserInfo().uid);
        presenter.upload(data);
    }

    private void showDifferentProductDialog(MdlPrescriptionResponse data) {
        // Closes any earlier dialog first, so only one is held at a time.
        dismissDifferentProductDialog();
        // The dialog receives the remote product type and SDK version, along with the local
        // frequency version from ChipUtil.
        differentProductDialog = new DifferentProductDialog(this, data.productType, ChipUtil.getPrescriptionHZVersion(), data.sdkVersion);
        differentProductDialog.show();
    }

    private class ViewClickListener extends OnViewClickListener {

        @Override
        public void onViewClick(View view) {
            // Checked before the switch, so every button is blocked while initialization runs.
            if (initializing) {
                ToastUtil.showToast(R.string.initializing_device_and_wait);
                return;
            }
            switch (view.getId()) {
                // Both the phone-number text and the contact entry open the dialer.
                case R.id.tvCustomerServicePhone:
                case R.id.tvCustomerServiceContact:
                    dialPhone();
                    break;
                case R.id.tvUpdateFittinParameters:
                    showRemoteHelpDialog();
                    break;
                case R.id.tvReportQuestion:
                    openFeedback();
                    break;
                case R.id.tvHandleQuestionResult:
                    ToastUtil.showToastText("待开发^_^");
                    break;
                case R.id.tvExperienceMark:
                    openExperienceRating();
                    break;
                default:
                    break;
            }
        }
    }

    private void initDeviceConnector() {
        if (deviceConnector == null) {
            deviceConnector = new DeviceInitQueue(this, new DeviceInitQueue.DeviceInitListener() {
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
        // The flag takes start()'s return value: if start returns false, the screen is never
        // blocked. The listener, created once, clears the flag later.
        initializing = deviceConnector.start();
    }

    private void releaseDeviceConnector() {
        if (deviceConnector != null) {
            // Detached and nulled, so a repeated release does nothing.
            deviceConnector.detach();
            deviceConnector = null;
        }
    }

    @Override
    protected SetupPresenter createPresenter() {
        return new SetupPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer_service;
    }

    @Override
    protected int getTitleRes() {
        return R.string.custom_server_center;
    }

    protected void setupToolbar() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissRemoteHelpDialog();
        dismissDifferentProductDialog();
        releaseDeviceConnector();
    }

    @Override
    public void onEventBusMessage(MdlEventBus busEvent) {
        super.onEventBusMessage(busEvent);
        // Event types 226 and 229 end initialization the same way the queue callbacks do. Any
        // other event is handled only by the base class.
        switch (busEvent.eventType) {
            case 226:
            case 229:
                initializing = false;
                break;
        }
    }

    @Override
    protected void goBack() {
        // Back is refused during initialization, the same as the buttons.
        if (initializing) {
            ToastUtil.showToast(R.string.initializing_device_and_wait);
            return;
        }
        super.goBack();
    }

    @Override
    protected void initViews() {
        setupToolbar();
        TextView customerServicePhoneView = findView(R.id.tvCustomerServicePhone);
        // The number shown is the same literal that dialPhone dials.
        customerServicePhoneView.setText(ResUtil.getFormattedString(R.string.custom_server_phone, "400-123-4567"));
        customerServicePhoneView.setOnClickListener(new ViewClickListener());
        findView(R.id.tvCustomerServiceContact).setOnClickListener(new ViewClickListener());
        findView(R.id.tvUpdateFittinParameters).setOnClickListener(new ViewClickListener());
        findView(R.id.tvReportQuestion).setOnClickListener(new ViewClickListener());
        findView(R.id.tvHandleQuestionResult).setOnClickListener(new ViewClickListener());
        findView(R.id.tvExperienceMark).setOnClickListener(new ViewClickListener());

        // Started last, after every click listener is attached.
        initDeviceConnector();
    }

    @Override
    public void showPrescription(MdlBaseHttpResp<MdlPrescriptionResponse> result) {
        // A non-zero Code only dismisses the loading indicator. With null Data or an empty
        // prescription list, it is dismissed and "no update needed" is shown.
        if (result.Code == 0) {
            if (result.Data == null || result.Data.prescriptionDetailDTOs.isEmpty()) {
                ToastUtil.dismissLoading(this);
                ToastUtil.showToast(R.string.not_need_update_param);
                return;
            }

            ToastUtil.log("设备productType 本地:%s 远程:%s 频点版本 本地:%s 远程:%s", "Dion", result.Data.productType, ChipUtil.getPrescriptionHZVersion(), result.Data.sdkVersion);
            // A prescription for another product type or frequency version cannot be written to this device
            if (!TextUtils.equals("Dion", result.Data.productType) || !TextUtils.equals(ChipUtil.getPrescriptionHZVersion(), result.Data.sdkVersion)) {
                ToastUtil.dismissLoading(this);
                showDifferentProductDialog(result.Data);
                return;
            }
            // Only a prescription whose product type and version both match is written. The
            // loading indicator is not dismissed on this path.
            presenter.writePrescription(result.Data);
        } else {
            ToastUtil.dismissLoading(this);
        }
    }

    @Override
    public void showWriteResult(MdlBaseHttpResp result) {

    }

    @Override
    public void showBatteryParams(MdlBaseHttpResp<Map<ChipProfileModel.Side, boolean[]>> result) {
        // A failed comparison carries no map.
        if (result.Data == null) {
            return;
        }
        boolean needUpdate = false;
        // ORs together the three flags of each side. Example: left [false,true,false] and right
        // [false,false,false] give needUpdate true. Each array is read at indexes 0 to 2, so it
        // needs at least three entries.
        for (Map.Entry<ChipProfileModel.Side, boolean[]> entry : result.Data.entrySet()) {
            ToastUtil.log("side:%s systemMemory是否需要更新 currentMemory是否需要更新 音量是否需要更新:%s", entry.getKey(), Arrays.toString(entry.getValue()));
            needUpdate |= entry.getValue()[0];
            needUpdate |= entry.getValue()[1];
            needUpdate |= entry.getValue()[2];
        }
        if (needUpdate) {
            // Calibration fix times and scene index are cleared before presenter.updateParams
            // runs.
            ChipUtil.clearCalibrationFixTimesAndSceneIndex();
            ToastUtil.showToast(R.string.update_fittin_parameters_success);
            presenter.updateParams();
        } else {
            ToastUtil.showToast(R.string.not_need_update_param);
        }
    }

    @Override
    public void hideLoading() {
        // Hiding goes through SetupViewHelper.reset, not LoadingHelper.hideLoading, which the form
        // screens use.
        SetupViewHelper.reset(this);
    }

    @Override
    public void showLoading() {
        LoadingHelper.showLoading(this);
    }
}
