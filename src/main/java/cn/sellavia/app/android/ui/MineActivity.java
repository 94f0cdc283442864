/*
 * Profile and menu screen: it shows the signed-in user's name and a sex-and-age line, and sends
 * taps on its menu rows and toolbar either to other screens or to a version check. Every clickable
 * view gets a ClickHandler, which picks the action by switching on the view id. Update checks go
 * through the presenter, which calls back onVersionFetched, and a newer server version code opens
 * the update dialog. The profile editor is started for a result with request code 3, and a
 * successful return re-reads the user info into the two text views that initViews looked up.
 */
package cn.sellavia.app.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.device.AppHelper;

import app.bluetooth.BluetoothHelper;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.CheckUpdateDialog;
import cn.sellavia.app.android.entity.MdlAppVersion;
import cn.sellavia.app.android.entity.MdlUserInfo;
import cn.sellavia.app.android.ui.update.presenter.AppVersionPresenter;
import cn.sellavia.app.android.ui.update.view.AppVersionView;
import cn.sellavia.app.android.ui.audiometry.SelectRubberStopperActivity;
import cn.sellavia.app.android.ui.audiometry.TestRecordListActivity;
import cn.sellavia.app.android.ui.customer.CustomerServiceActivity;
import cn.sellavia.app.android.ui.setting.SettingActivity;
import cn.sellavia.app.android.ui.user.ProfileInfoActivity;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;
import com.briravio.guoguo.babylib.ui.mvp.LoadingHelper;

import app.resources.listener.OnViewClickListener;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;
import app.resources.util.ResUtil;

public class MineActivity extends MVPBaseActivity<AppVersionPresenter> implements AppVersionView {
    /**
     * Kept only so onDestroy can close the update dialog; each call to showUpdateDialog replaces
     * it.
     */
    private CheckUpdateDialog updateDialog;
    /**
     * Both text views are assigned in initViews before refreshUserInfo first writes to them.
     */
    private TextView nameView;
    private TextView sexAgeView;

    @Override
    protected AppVersionPresenter createPresenter() {
        return new AppVersionPresenter(this);
    }

    @Override
    protected int getTitleRes() {
        return R.string.mine;
    }

    /**
     * Called from initViews. It turns the inherited toolbar into a white back button on the left
     * and a bold Settings label on the right; titleView comes from the base class. The size is
     * passed with COMPLEX_UNIT_PX, so the value read from the dimension resource is taken as raw
     * pixels.
     */
    protected void initToolbar2() {
        TextView leftView = findView(R.id.toolbarLeft);
        leftView.setVisibility(View.VISIBLE);
        ResUtil.setDrawable(leftView, R.drawable.dr_ic_back_white, 0, 0, 0);

        titleView.setTextColor(ResUtil.getColor(R.color.white));
        TextView rightView = findView(R.id.toolbarRight);
        rightView.setVisibility(View.VISIBLE);
        rightView.setText(R.string.setting);
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtil.getDimension(R.dimen.font_20));
        rightView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        rightView.setTextColor(ResUtil.getColorStateList(R.color.dc_text_action_white));
        rightView.setOnClickListener(new ClickHandler());
    }

    /**
     * One dispatcher for every tappable view on this screen, including the toolbar's settings
     * label. Each registration creates its own instance, but instances keep no state of their own.
     * An id with no case does nothing.
     */
    private class ClickHandler extends OnViewClickListener {

        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.tvHearingThresholdTest:
                    openHearingThresholdTest();
                    break;
                case R.id.tvUncomfortableThresholdTest:
                    openUncomfortableThresholdTest();
                    break;
                case R.id.tvTestListenRecord:
                    openTestRecordList();
                    break;
                case R.id.btnEditInfo:
                    openProfile();
                    break;
                case R.id.tvUpdate:
                    checkForUpdate();
                    break;
                case R.id.tvCustomServiceCenter:
                    openCustomerService();
                    break;
                case R.id.tvUseCourse:
                    openUseCourse();
                    break;
                case R.id.toolbarRight:
                    openSetting();
                    break;

            }
        }
    }

    @Override
    public void onVersionFetched(MdlBaseHttpResp<MdlAppVersion> resp) {
        if (resp.Code == 0) {
            MdlAppVersion appVersion = resp.Data;
            ToastUtil.log("检查版本更新的情况：%s", appVersion.toString());
            if (StringUtil.getAppVersionCode() < appVersion.getVersionCode()) {
                showUpdateDialog(appVersion);
            } else {
                ToastUtil.showToast(R.string.app_need_not_2_update);
            }
        }
    }

    /**
     * Both test entries need at least one ear connected over Bluetooth, and either side is enough.
     * This one opens the same SelectRubberStopperActivity as the hearing threshold test, adding a
     * true boolean under EXTRA_WANT_GO_2_UNCOMFORTABLE that the target screen can read.
     */
    private void openUncomfortableThresholdTest() {
        if (BluetoothHelper.isLeftConnected() || BluetoothHelper.isRightConnected()) {

            Intent intent = new Intent(this, SelectRubberStopperActivity.class);
            intent.putExtra("EXTRA_WANT_GO_2_UNCOMFORTABLE", true);
            startActivity(intent);
        } else {
            ToastUtil.showToast(R.string.device_no_connected);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine;
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hideLoading(this);
    }

    @Override
    public void showLoading() {
        LoadingHelper.showLoading(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is the one openProfile uses. Only an OK result triggers the refresh, so
        // backing out of the profile editor leaves the shown values as they were.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            refreshUserInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes an update dialog that is still visible so it does not outlive the activity
        // window.
        dismissUpdateDialog();
    }

    @Override
    protected void initViews() {
        // The toolbar is set up first. refreshUserInfo has to run after nameView and sexAgeView
        // are found below, since it writes into them.
        initToolbar2();

        findView(R.id.tvHearingThresholdTest).setOnClickListener(new ClickHandler());
        findView(R.id.tvUncomfortableThresholdTest).setOnClickListener(new ClickHandler());
        findView(R.id.tvCustomServiceCenter).setOnClickListener(new ClickHandler());
        findView(R.id.tvTestListenRecord).setOnClickListener(new ClickHandler());

        findView(R.id.btnEditInfo).setOnClickListener(new ClickHandler());
        findView(R.id.tvUpdate).setOnClickListener(new ClickHandler());
        findView(R.id.tvUseCourse).setOnClickListener(new ClickHandler());

        nameView = findView(R.id.tvName);
        sexAgeView = findView(R.id.tvSexAgeUsageTime);

        refreshUserInfo();
    }

    private void dismissUpdateDialog() {
        if (updateDialog != null) {
            if (updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
            updateDialog = null;
        }
    }

    /**
     * Started for a result so onActivityResult can refresh the name and age line when the profile
     * screen returns RESULT_OK.
     */
    private void openProfile() {
        Intent intent = new Intent(this, ProfileInfoActivity.class);
        startActivityForResult(intent, 3);
    }

    private void checkForUpdate() {
        // The answer arrives later, through onVersionFetched.
        presenter.checkVersion();
    }

    private void openCustomerService() {
        Intent intent = new Intent(this, CustomerServiceActivity.class);
        startActivity(intent);
    }

    private void openHearingThresholdTest() {
        if (BluetoothHelper.isLeftConnected() || BluetoothHelper.isRightConnected()) {
            Intent intent = new Intent(this, SelectRubberStopperActivity.class);
            startActivity(intent);
        } else {
            ToastUtil.showToast(R.string.device_no_connected);
        }
    }

    private void openSetting() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    private void openTestRecordList() {
        Intent intent = new Intent(this, TestRecordListActivity.class);
        startActivity(intent);
    }

    private void openUseCourse() {
        Intent intent = new Intent(this, UseCourseActivity.class);
        startActivity(intent);
    }

    /**
     * The dialog text joins the new-version heading with the server's update notes. When
     * getLastForce() is 1 the update is forced: cancelling only shows a toast and the dialog stays
     * open. Any other value just closes it, and the closed dialog stays referenced until onDestroy
     * clears it.
     */
    private void showUpdateDialog(final MdlAppVersion version) {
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
                        }
                    }
                });
        updateDialog.show();
    }

    private void refreshUserInfo() {
        // The application object loads the user from preferences on first use and returns its
        // cached copy after that.
        MdlUserInfo userInfo = MyApp.instance.getUserInfo();
        String name;
        if (TextUtils.isEmpty(userInfo.name)) {
            name = getString(R.string.not_set);
        } else {
            name = userInfo.name;
        }
        nameView.setText(name);
        // Example: a set sex with age "30" gives the sex label, a space, "30", a space and the
        // year-old suffix. An empty sex or age is replaced by the not-set text, so a user with
        // neither set shows the not-set text twice with one space between.
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(userInfo.sex)) {
            sb.append(getString(R.string.not_set));
        } else {
            sb.append(AppHelper.sexLabel(userInfo.sex));
        }
        sb.append(" ");
        if (TextUtils.isEmpty(userInfo.age)) {
            sb.append(getString(R.string.not_set));
        } else {
            sb.append(userInfo.age);
            sb.append(" ");
            sb.append(getString(R.string.year_old));
        }
        sexAgeView.setText(sb.toString());
    }
}
