/*
 * Shows the disconnected state of one side, with that side's ear image and a connect button.
 * Tapping the button clears the stored device entry for the side and hands the side to the hosting
 * TabActivity so it can start connecting.
 */
package cn.sellavia.app.android.ui.tab;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.device.PreferenceStore;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipProfileModel;

import com.briravio.guoguo.babylib.ui.BaseFragment;

import common.lib.ui.base.listener.SingleClickListener;

public class DeviceDisconnectedFragment extends BaseFragment {
    /**
     * Set only through newInstance; when it is null, the Left checks fail and the image, text and
     * connect action are the right side's.
     */
    private ChipProfileModel.Side side;
    /**
     * Assigned in onActivityCreated by casting the host; a host that is not a TabActivity makes
     * that cast throw ClassCastException.
     */
    private TabActivity tabActivity;

    private DeviceDisconnectedFragment(ChipProfileModel.Side side) {
        this.side = side;
    }

    public DeviceDisconnectedFragment() {
    }

    private void onConnectClick() {
        if (side == ChipProfileModel.Side.Left) {
            connectLeft();
        } else {
            connectRight();
        }
    }


    /**
     * The stored left-device entry is removed before the side is handed to the activity.
     */
    private void connectLeft() {
        PreferenceStore.remove("_LEFT_DEVICE");
        tabActivity.onSideSelected(ChipProfileModel.Side.Left);
    }

    /**
     * Same as connectLeft, for the right-device entry and the right side.
     */
    private void connectRight() {
        PreferenceStore.remove("_RIGHT_DEVICE");
        tabActivity.onSideSelected(ChipProfileModel.Side.Right);
    }

    private class ConnectClickListener extends SingleClickListener {
        @Override
        public void onSingleClick(View v) {
            // Only the connect button triggers an action; any other id is ignored.
            switch (v.getId()) {
                case R.id.btnGo2Connect:
                    onConnectClick();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * The only path that assigns side.
     */
    public static DeviceDisconnectedFragment newInstance(ChipProfileModel.Side side) {
        return new DeviceDisconnectedFragment(side);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        tabActivity = (TabActivity) getActivity();
    }

    @Override
    protected void initView(View view) {
        ImageView invisibleView = findView(R.id.ivEar);
        int image = side == ChipProfileModel.Side.Left ? R.drawable.ic_left_ear_disconnected : R.drawable.ic_right_ear_disconnected;
        invisibleView.setBackgroundResource(image);

        Button connectView = findView(R.id.btnGo2Connect);
        int textRes = side == ChipProfileModel.Side.Left ? R.string.connect_left : R.string.connect_right;
        connectView.setText(textRes);
        connectView.setOnClickListener(new ConnectClickListener());

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device_disconnected;
    }

    @Override
    protected void onVisible() {

    }
}
