/*
 * A debug tools menu: clicking a row is routed by view id to an opener method, and each opener
 * checks that at least one Bluetooth side reports connected before starting its screen, otherwise
 * it shows a toast. The debug-mode row is the exception: it flips the flag kept by AnalyticsUtil
 * and mirrors the new value in the row's selected state. initView wires one listener per row and
 * syncs that row with the stored flag. Static audiometry also needs a side, chosen from the
 * connection state or through a dialog, and leaving by the toolbar back button reports RESULT_OK.
 */
package cn.sellavia.app.android.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.bluetooth.BluetoothHelper;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.SelectSideDialog;
import cn.sellavia.app.android.ha.ChipProfileModel;

import com.briravio.guoguo.babylib.ui.BaseActivity;

import app.resources.listener.OnViewClickListener;
import app.resources.util.AnalyticsUtil;
import app.resources.util.ToastUtil;

/*
 * 帮助调试Activity
 */
public class HelpDebugActivity extends BaseActivity {
    /**
     * Assigned in initView; updateDebugModeView dereferences it, so the debug-mode toggle only
     * works after initView has run.
     */
    private TextView appDebugModeView;

    /**
     * Dispatches by view id; initView gives each row its own instance, and the class holds no
     * state, so the instances behave alike. Ids without a case fall to default and do nothing.
     */
    private class ButtonClickListener extends OnViewClickListener {
        @Override
        public void onViewClick(View view) {

            switch (view.getId()) {

                case R.id.tvUserDebug:
                    openUserDebug();
                    break;

                case R.id.tvSpotCheck:
                    openSpotCheck();
                    break;

                case R.id.tvAppDebugMode:
                    toggleAppDebugMode();
                    break;

                case R.id.tvCrossoverFreq:
                    openCrossoverFrequency();
                    break;

                case R.id.tvLowerUpperThreshold:
                    openThresholdSetting();
                    break;

                case R.id.tvStaticAudiometry:
                    onStaticAudiometryClicked();
                    break;

                case R.id.tvFreq6UpdateFirmware:
                    openUpdateFirmware();
                    break;

                default:
                    break;
            }

        }
    }

    private void openUserDebug() {
        // Each tool opens only while BluetoothHelper reports isLeftConnected() or isRightConnected(). Otherwise
        // a toast is shown and nothing starts; every screen launched from here has the same guard.
        if (!(BluetoothHelper.isLeftConnected() || BluetoothHelper.isRightConnected())) {
            ToastUtil.showToast(R.string.device_no_connected);
            return;
        }
        startActivity(new Intent(this, UserDebugActivity.class));
    }

    private void openSpotCheck() {
        if (!(BluetoothHelper.isLeftConnected() || BluetoothHelper.isRightConnected())) {
            ToastUtil.showToast(R.string.device_no_connected);
            return;
        }
        startActivity(new Intent(this, SpotCheckActivity.class));
    }


    private void updateDebugModeView(boolean enabled) {
        appDebugModeView.setSelected(enabled);
    }

    /**
     * Negates the stored flag, saves it and drives the view from the same local value, so the row
     * and the flag cannot disagree: stored false becomes true and the row is selected.
     */
    private void toggleAppDebugMode() {
        final boolean enabled = !AnalyticsUtil.isDebugMode();
        AnalyticsUtil.setDebugMode(enabled);
        updateDebugModeView(enabled);
    }


    /**
     * Both states are read once so the whole branch decision uses one snapshot.
     */
    private void onStaticAudiometryClicked() {
        boolean isLeftConnected = BluetoothHelper.isLeftConnected();
        boolean isRightConnected = BluetoothHelper.isRightConnected();
        if (!(isLeftConnected || isRightConnected)) {
            ToastUtil.showToast(R.string.device_no_connected);
            return;
        }

        // 两侧都可用时让用户选择左右耳
        if (isLeftConnected && isRightConnected) {
            // The dialog's callback hands the chosen side straight to openStaticAudiometry, which
            // checks the connection again because a device may drop while the dialog is open.
            new SelectSideDialog(this, new SelectSideDialog.SideSelectListener() {
                @Override
                public void onSideSelected(ChipProfileModel.Side side) {
                    openStaticAudiometry(side);
                }
            }).show();
        } else if (isLeftConnected) {
            // isLeftConnected() alone leads to the left side, and isRightConnected() alone leads to the right
            // side.
            openStaticAudiometry(ChipProfileModel.Side.Left);
        } else if (isRightConnected) {
            openStaticAudiometry(ChipProfileModel.Side.Right);
        }
    }

    /**
     * The connection check only needs either side connected, not the side passed in. The receiving
     * activity must read the side under the same "_HANDLE_POSITION" key.
     */
    private void openStaticAudiometry(ChipProfileModel.Side side) {
        if (!(BluetoothHelper.isLeftConnected() || BluetoothHelper.isRightConnected())) {
            ToastUtil.showToast(R.string.device_no_connected);
            return;
        }
        Intent intent = new Intent(this, StaticAudiometryActivity.class);
        intent.putExtra("_HANDLE_POSITION", side);
        startActivity(intent);
    }

    public void openUpdateFirmware() {
        if (!(BluetoothHelper.isLeftConnected() || BluetoothHelper.isRightConnected())) {
            ToastUtil.showToast(R.string.device_no_connected);
            return;
        }
        startActivity(new Intent(this, UpdateFirmwareActivity.class));
    }

    /**
     * 显示左侧按钮(返回)
     */
    protected void showToolbarLeft() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onToolbarLeftClick() {
        // The result is set before the base class's toolbar back handling runs.
        setResult(Activity.RESULT_OK);
        super.onToolbarLeftClick();
    }

    @Override
    protected void initView() {
        showToolbarLeft();
        findView(R.id.tvUserDebug).setOnClickListener(new ButtonClickListener());
        findView(R.id.tvSpotCheck).setOnClickListener(new ButtonClickListener());
        findView(R.id.tvCrossoverFreq).setOnClickListener(new ButtonClickListener());
        findView(R.id.tvLowerUpperThreshold).setOnClickListener(new ButtonClickListener());
        findView(R.id.tvStaticAudiometry).setOnClickListener(new ButtonClickListener());
        findView(R.id.tvFreq6UpdateFirmware).setOnClickListener(new ButtonClickListener());

        // Kept in a field, unlike the other rows, because the toggle later updates its selected
        // state.
        appDebugModeView = findView(R.id.tvAppDebugMode);
        appDebugModeView.setOnClickListener(new ButtonClickListener());
        // Shows the stored debug mode as soon as the screen opens, before any click.
        updateDebugModeView(AnalyticsUtil.isDebugMode());
    }

    public void openCrossoverFrequency() {
        if (!(BluetoothHelper.isLeftConnected() || BluetoothHelper.isRightConnected())) {
            ToastUtil.showToast(R.string.device_no_connected);
            return;
        }

        startActivity(new Intent(this, ModifyCrossoverFrequencyActivity.class));
    }

    public void openThresholdSetting() {
        if (!(BluetoothHelper.isLeftConnected() || BluetoothHelper.isRightConnected())) {
            ToastUtil.showToast(R.string.device_no_connected);
            return;
        }

        Intent intent = new Intent(this, ModifyThresholdActivity.class);
        // Unlike the other tools, this one is launched for a result, with request code 3.
        startActivityForResult(intent, 3);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help_debug;
    }

    @Override
    protected int getTitleId() {
        return R.string.help_debug;
    }
}
