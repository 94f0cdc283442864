package cn.sellavia.app.android.ui.setting;

import android.view.View;
import android.widget.TextView;

import app.bluetooth.BluetoothHelper;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.ChipProfileModel.Side;

import com.briravio.guoguo.babylib.ui.BaseActivity;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

//固件版本信息;

public class SpotCheck202503FirmwareInfoActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_spot_check_202503_firmware_info;
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    private void initToolbar() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
        setToolbarTitle("固件版本信息");
    }

    /**
     * Reads the Right profile when isRightConnected() is true and the Left one otherwise. The text is fixed
     * and chosen by model name: a name starting with "Dion 5" gets the Dion 5 block, and every
     * other name gets the Dion 3 block. The name is the only value read from the device.
     */
    @Override
    protected void initView() {
        initToolbar();

        ChipProfileModel profileModel;
        if(BluetoothHelper.isRightConnected()){
            profileModel = BluetoothHelper.getChipProfile(Side.Right);
        } else {
            profileModel = BluetoothHelper.getChipProfile(Side.Left);
        }
        StringBuilder sb = new StringBuilder();
        if(profileModel.name.startsWith("Dion 5")) {
            sb.append("助听器型号：Dion 5");
            sb.append("\n");
            sb.append("软件名称：Pre Suite Firmware Bundle");
            sb.append("\n");
            sb.append("软件型号：E7150SL");
            sb.append("\n");
            sb.append("软件完整版本号：2.11.1428");
            sb.append("\n");
            sb.append("软件发布版本号：2");
            sb.append("\n");
        } else {
            sb.append("助听器型号：Dion 3");
            sb.append("\n");
            sb.append("软件名称：Pre Suite Firmware Bundle");
            sb.append("\n");
            sb.append("软件型号：E7150SL");
            sb.append("\n");
            sb.append("软件完整版本号：1.15.67");
            sb.append("\n");
            sb.append("软件发布版本号：1");
            sb.append("\n");
        }
        TextView tvInfo = findView(R.id.tvInfo);
        tvInfo.setText(sb.toString());
    }

    @Override
    public void onEventBusMessage(MdlEventBus message) {
        super.onEventBusMessage(message);
        switch (message.eventType) {
            // Event 226 closes this screen, just as it does in SpotCheck202503Activity.
            case 226:
                finish();
                return;
            default:
                return;
        }
    }
}
