/*
 * Profile tab fragment that shows the user's name, sex, age and usage time and opens related
 * screens. initView gives each entry a click handler and fills the header from MyApp's user info;
 * the handler dispatches by view id to one opener per screen. Test screens open only when
 * DeviceManager reports no operation in progress and at least one of the two devices connected;
 * otherwise a toast is shown. Profile editing is started for result with request code 3, and a
 * RESULT_OK reply re-reads the user info so the header shows the edits.
 */
package cn.sellavia.app.android.ui.tab;

import app.android.common.core.helper.UsageTimeUtil;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import ca.soldator.util.LogUtil;

import baselib.core.android.common.listener.SafeClickListener;

import app.core.base.common.data.device.DeviceManager;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.MdlUserInfo;
import cn.sellavia.app.android.ui.MyApp;
import cn.sellavia.app.android.ui.audiometry.HearingThresholdActivity;
import cn.sellavia.app.android.ui.audiometry.TestRecordListActivity;
import cn.sellavia.app.android.ui.audiometry.UncomfortableThresholdActivity;
import cn.sellavia.app.android.ui.customer.CustomerServiceActivity;
import cn.sellavia.app.android.ui.setting.SettingActivity;
import cn.sellavia.app.android.ui.user.ProfileInfoActivity;

import com.briravio.guoguo.babylib.ui.BaseFragment;

public class TabItemMeFragment extends BaseFragment {

    /**
     * Both views are looked up in initView and rewritten by refreshUserInfo.
     */
    private TextView nameView;
    private TextView sexAgeUsageView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_item_me;
    }

    @Override
    protected void initView(View view) {
        // Each view gets its own ClickHandler, and all of them share the single id switch in
        // onSingleClick.
        findView(R.id.tvSetting).setOnClickListener(new ClickHandler());
        findView(R.id.tvHearingThresholdTest).setOnClickListener(new ClickHandler());
        findView(R.id.tvUncomfortableThresholdTest).setOnClickListener(new ClickHandler());
        findView(R.id.tvCustomServiceCenter).setOnClickListener(new ClickHandler());
        findView(R.id.tvTestListenRecord).setOnClickListener(new ClickHandler());
        findView(R.id.btnEditInfo).setOnClickListener(new ClickHandler());
        nameView = findView(R.id.tvName);
        sexAgeUsageView = findView(R.id.tvSexAgeUsageTime);
        // Filled right away so the header is populated on first display, before any edit result
        // arrives.
        refreshUserInfo();
    }

    /**
     * Left empty; the header is refreshed only from initView and from the edit result.
     */
    @Override
    protected void onFirstVisible() {

    }

    @Override
    protected void onVisible() {

    }

    /**
     * Plain factory with no arguments; no Bundle is set.
     */
    public static TabItemMeFragment newInstance() {
        return new TabItemMeFragment();
    }

    private class ClickHandler extends SafeClickListener {

        @Override
        public void onSingleClick(View v) {
            // Dispatch goes by view id; ids without a case fall to default and do nothing.
            switch (v.getId()) {
                case R.id.tvSetting:
                    openSettings();
                    break;
                case R.id.tvTestListen:
                    openListenTest();
                    break;
                case R.id.tvTestListenRecord:
                    openTestRecords();
                    break;
                case R.id.tvHearingThresholdTest:
                    openHearingThresholdTest();
                    break;
                case R.id.tvUncomfortableThresholdTest:
                    openUncomfortableTest();
                    break;
                case R.id.tvCustomServiceCenter:
                    openCustomerService();
                    break;
                case R.id.btnEditInfo:
                    openProfileEdit();
                    break;
                default:
                    break;
            }
        }
    }

    private void openProfileEdit() {
        Intent intent = new Intent(getContext(), ProfileInfoActivity.class);
        // Request code 3 must match the check in onActivityResult for the header to refresh after
        // editing.
        startActivityForResult(intent, 3);
    }

    private void openCustomerService() {
        Intent intent = new Intent(getContext(), CustomerServiceActivity.class);
        startActivity(intent);
    }

    private void openHearingThresholdTest() {
        // Blocked if an operation is running or neither device is connected. For example, with
        // only the second device connected and nothing running, the condition is false || !(false
        // || true) = false, so the screen opens.
        if (DeviceManager.isOperating() || !(DeviceManager.isFirstDeviceConnected() || DeviceManager.isSecondDeviceConnected())) {
            LogUtil.showToastRes(R.string.device_no_connected);
            return;
        }
        Intent intent = new Intent(getContext(), HearingThresholdActivity.class);
        startActivity(intent);
    }

    private void openSettings() {
        Intent intent = new Intent(getContext(), SettingActivity.class);
        startActivity(intent);
    }

    private void openListenTest() {
        // Opens the same hearing threshold screen, under the same guard, as
        // openHearingThresholdTest.
        if (DeviceManager.isOperating() || !(DeviceManager.isFirstDeviceConnected() || DeviceManager.isSecondDeviceConnected())) {
            LogUtil.showToastRes(R.string.device_no_connected);
            return;
        }
        Intent intent = new Intent(getContext(), HearingThresholdActivity.class);
        startActivity(intent);
    }

    private void openTestRecords() {
        Intent intent = new Intent(getContext(), TestRecordListActivity.class);
        startActivity(intent);
    }

    private void openUncomfortableTest() {
        // Same idle and connection guard as the hearing threshold test.
        if (DeviceManager.isOperating() || !(DeviceManager.isFirstDeviceConnected() || DeviceManager.isSecondDeviceConnected())) {
            LogUtil.showToastRes(R.string.device_no_connected);
            return;
        }
        Intent intent = new Intent(getContext(), UncomfortableThresholdActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; a cancelled edit leaves the displayed info as it is.
        if (requestCode == 3
                && resultCode == -1) {
            refreshUserInfo();
        }
    }

    private void refreshUserInfo() {
        // Read from MyApp on every call instead of being cached in the fragment; the code assumes
        // it is non-null.
        MdlUserInfo userInfo = MyApp.instance.getUserInfo();
        // A null or empty name shows the not-set text.
        String name = TextUtils.isEmpty(userInfo.name) ?
                getString(R.string.not_set) : userInfo.name;
        nameView.setText(name);
        // Builds two lines: sex and age separated by a space, then the usage label and text. For
        // example, sex "M" and age "30" give "M 30 " plus the year-old text, then a newline and
        // the usage time. An empty age gives the not-set text with no year-old suffix.
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(userInfo.sex)) {
            sb.append(getString(R.string.not_set));
        } else {
            sb.append(userInfo.sex);
        }
        sb.append(" ");
        if (TextUtils.isEmpty(userInfo.age)) {
            sb.append(getString(R.string.not_set));
        } else {
            sb
                    .append(userInfo.age)
                    .append(" ")
                    .append(getString(R.string.year_old));
        }
        sb.append("\n");
        // The usage time is read from UsageTimeUtil only when this method runs, so the shown value
        // changes only on refresh.
        sb.append(getString(R.string.usage_time_label)).append(UsageTimeUtil.getUsageTimeText());
        sexAgeUsageView.setText(sb.toString());
    }
}
