/*
 * Device detail screen that puts a DeviceDetailFragment into the left and right panes for each
 * connected side, all in one transaction. When neither side is connected, it shows a toast and
 * closes itself.
 */
package cn.sellavia.app.android.ui.setting;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import app.bluetooth.BluetoothHelper;
import app.resources.util.ToastUtil;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipProfileModel;

import com.briravio.guoguo.babylib.ui.BaseActivity;

public class DeviceDetailActivity extends BaseActivity {
    @Override
    protected int getTitleRes() {
        return R.string.device_detail;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail;
    }

    protected void setupToolbar() {
        View toolbarLeft = findView(R.id.toolbarLeft);
        toolbarLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initView() {
        setupToolbar();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Holds the last fragment created, so after both checks it is the right-side fragment when
        // both sides are connected, and it is null only when neither side is.
        Fragment fragment = null;
        // Left depends on isLeftConnected and right on isRightConnected, so either, both or neither pane may be
        // filled.
        if (BluetoothHelper.isLeftConnected()) {
            fragment = DeviceDetailFragment.newInstance(ChipProfileModel.Side.Left);
            ft.replace(R.id.viewLeft, fragment);
        }
        if (BluetoothHelper.isRightConnected()) {
            fragment = DeviceDetailFragment.newInstance(ChipProfileModel.Side.Right);
            ft.replace(R.id.viewRight, fragment);
        }
        if (fragment == null) {
            ToastUtil.showToast(R.string.content_can_not_null);
            finish();
            return;
        }
        // Only that last fragment gets the RESUMED cap, and commitAllowingStateLoss lets the
        // commit go through even after state has been saved.
        ft.setMaxLifecycle(fragment, Lifecycle.State.RESUMED).commitAllowingStateLoss();
    }
}
