/*
 * Shows one side's device profile: the MAC address, the name, the firmware ID in hex and the
 * firmware version, plus a QR code that encodes the address. The side is fixed at creation through
 * newInstance, and initView looks up the profile from BluetoothHelper by that side.
 */
package cn.sellavia.app.android.ui.setting;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.bluetooth.BluetoothHelper;
import app.resources.util.StringUtil;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipProfileModel;

import com.briravio.guoguo.babylib.ui.BaseFragment;

public class DeviceDetailFragment extends BaseFragment {

    /**
     * Set only by the private constructor; the public no-argument constructor leaves it null.
     */
    private ChipProfileModel.Side side;

    private DeviceDetailFragment(ChipProfileModel.Side side) {
        this.side = side;
    }

    public DeviceDetailFragment() {
    }

    public static DeviceDetailFragment newInstance(ChipProfileModel.Side side) {
        DeviceDetailFragment fragment = new DeviceDetailFragment(side);
        return fragment;
    }

    @Override
    protected int getTitleRes() {
        return 0;
    }

    @Override
    protected void initView(View view) {
        TextView tvMac = findView(R.id.tvMac);
        TextView tvName = findView(R.id.tvName);
        TextView tvFirmwareID = findView(R.id.tvFirmwareID);
        TextView tvFirmwareVersion = findView(R.id.tvFirmwareVersion);
        ChipProfileModel model = BluetoothHelper.getChipProfile(side);
        // With no profile for the side, every view keeps its layout default.
        if (model == null) {
            return;
        }
        tvMac.setText(model.address);
        tvName.setText(model.name);
        // Uppercase hex, so a firmware ID of 255 shows as 0xFF.
        tvFirmwareID.setText(StringUtil.format("0x%X", model.firmwareID));
        tvFirmwareVersion.setText(model.firmwareVersion);

        DisplayMetrics displayMetrics = StringUtil.getDisplayMetrics(getActivity());

        // The QR image is a square one third of the screen width, for example 360 by 360 pixels on
        // a display 1080 pixels wide.
        Bitmap qrcodeBitmap = com.lib.zxing.activity.CodeUtils.createImage(model.address, displayMetrics.widthPixels / 3, displayMetrics.widthPixels / 3, null);
        ImageView qrMacView = findView(R.id.ivMacQrCode);
        qrMacView.setImageBitmap(qrcodeBitmap);
    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device_detail;
    }
}
