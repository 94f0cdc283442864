/*
 * Shows a scan dialog for one side (left or right) that lists discovered Bluetooth devices, shows
 * Bluetooth, GPS, permission and scan-ability indicators, and displays an elapsed-time counter.
 * Devices arrive as event-bus messages and pass through addOrUpdateDevice into the devices list
 * that the recycler and adapter share. Each arrival restarts an 8-second handler message that
 * auto-selects the strongest device. A row tap, that auto-selection, or Cancel stops scanning and
 * hands off to SelectionListener without dismissing; event 208 dismisses directly. onCreate binds
 * views before starting the timer and registering on the bus, and onDetachedFromWindow undoes all
 * of it.
 */
package cn.sellavia.app.android.dialog;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.config.AppConstants;
import app.device.PreferenceStore;
import app.bluetooth.BluetoothHelper;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.MdlScanNewDevice;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.service.BaseChipService;

import com.permissionx.guolindev.PermissionX;
import com.briravio.guoguo.babylib.adapter.recycler.MyRecyclerAdapter;
import com.briravio.guoguo.babylib.adapter.recycler.RecyclerViewHolder;
import com.briravio.guoguo.babylib.adapter.recycler.WrapContentLinearLayoutManager;
import com.briravio.guoguo.babylib.utils.eventbus.EventBusHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.briravio.guoguo.babylib.widgets.MyRecyclerView;

import app.resources.util.CountdownTimer;
import app.resources.util.MainHandler;
import app.resources.util.ResUtil;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;
import app.resources.listener.OnViewClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanDeviceDialog extends AlertDialog {
    private MyRecyclerView<MdlScanNewDevice> recyclerView;
    /**
     * The same list instance is passed to the recycler and the adapter, and addOrUpdateDevice
     * searches it, so it must not be replaced.
     */
    private List<MdlScanNewDevice> devices = new ArrayList<>();
    private MyRecyclerAdapter<MdlScanNewDevice> adapter;
    private SelectionListener listener;
    private ChipProfileModel.Side side;
    private FragmentActivity activity;
    private CountdownTimer timer;
    private TextView durationView;
    private TextView scanAbilityView;

    public ScanDeviceDialog(@NonNull FragmentActivity activity, ChipProfileModel.Side side, SelectionListener listener) {
        super(activity, R.style.dialog);
        this.listener = listener;
        this.side = side;
        this.activity = activity;
        ToastUtil.log("ScanDeviceDialog 构造器..");
    }

    private void selectStrongestDevice() {
        if (devices.isEmpty()) {
            return;
        }
        // Compares by rssi, so the least negative reading wins, e.g. -45 beats -70.
        MdlScanNewDevice device = Collections.max(devices, new Comparator<MdlScanNewDevice>() {
            @Override
            public int compare(MdlScanNewDevice d1, MdlScanNewDevice d2) {
                return d1.rssi - d2.rssi;
            }
        });
        // Scanning stops before the listener hears of the choice; the dialog stays open until the
        // listener or an event closes it.
        BluetoothHelper.stopScanning();
        listener.onDeviceSelected(device);
    }

    private void loadSavedDevice() {
        // Saved entries are kept under a separate key per side.
        String key = side == ChipProfileModel.Side.Left ? "_LEFT_DEVICE" :
                side == ChipProfileModel.Side.Right ? "_RIGHT_DEVICE" : "";
        String deviceString = PreferenceStore.getString(key);
        if (TextUtils.isEmpty(deviceString)) {
            return;
        }
        // The stored value holds the address before the first ';' and the name after it, so at
        // least two parts are expected; the device object is looked up from the address through
        // the running service.
        String[] splits = deviceString.split(";");
        MdlScanNewDevice savedDevice = new MdlScanNewDevice();
        savedDevice.device = BaseChipService.serviceInstance.getBluetoothDevice(splits[0]);
        savedDevice.name = splits[1];
        // The entry gets status 226 and then goes through the same path as scanned devices, which
        // also arms the 8-second auto-selection.
        savedDevice.status = 226;
        addOrUpdateDevice(savedDevice);
    }

    /**
     * Treats the value as milliseconds: 125000 gives 2 minutes and 5 seconds, so "02:05"; zero
     * returns "00:00" early.
     */
    private String formatDuration(int duration) {
        if (duration == 0) {
            return "00:00";
        }
        int min = duration / 1000 / 60;
        int second = duration / 1000 - min * 60;
        return StringUtil.format("%02d:%02d", min, second);
    }

    private void initAdapter() {
        adapter = new MyRecyclerAdapter<MdlScanNewDevice>(getContext(),
                R.layout._item_dialog_scan_device, devices) {
            @Override
            public void convert(RecyclerViewHolder holder, MdlScanNewDevice model, int pos) {
                // An rssi of -200 is displayed as 0; other values are displayed unchanged.
                int rssi = model.rssi;
                if (rssi == -200) {
                    rssi = 0;
                }
                holder.setText(R.id.tvRssi, String.valueOf(rssi));
                holder.setText(R.id.tvMac, model.device.getAddress());
                holder.setText(R.id.tvName, model.device.getName());
                // Rows reported again by a later scan show their MAC in blue, first sightings in
                // the other color.
                if (model.scanAgain) {
                    holder.setTextColor(R.id.tvMac, ResUtil.getColor(R.color.blue));
                } else {
                    holder.setTextColor(R.id.tvMac, ResUtil.getColor(R.color.color_2a));
                }
            }
        };
        adapter.setOnItemClickListener(new MyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // the list's header view takes position 0
                MdlScanNewDevice model = devices.get(position - 1);
                // Stops scanning and waits 220 ms on the calling thread before notifying the
                // listener.
                BluetoothHelper.stopScanning();
                StringUtil.sleep(220L);
                listener.onDeviceSelected(model);
            }
        });
    }


    private void initViews() {
        // Each indicator uses its selected state to show whether its condition holds.
        boolean isPrepared = !BluetoothHelper.isServiceNull();
        TextView tvBluetoothStatus = findViewById(R.id.tvBluetoothStatus);
        tvBluetoothStatus.setSelected(isPrepared);

        TextView tvGPSStatus = findViewById(R.id.tvGPSStatus);
        tvGPSStatus.setSelected(StringUtil.isGpsEnabled(activity));

        TextView tvPermissionStatus = findViewById(R.id.tvPermissionStatus);
        // Requests the permissions listed in AppConstants; the indicator becomes selected only
        // when all of them are granted.
        PermissionX.init(activity)
                .permissions(AppConstants.PERMISSIONS)
                .request((allGranted, grantedList, deniedList) -> tvPermissionStatus.setSelected(allGranted));

        scanAbilityView = findViewById(R.id.tvScanAbility);
        // 检查扫描能力
        updateScanAbility();
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setDataList(devices);
        LinearLayoutManager manager = new WrapContentLinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // The adapter wraps the same devices list that was set on the recycler.
        initAdapter();
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh and load-more are off, so the list changes only through
        // addOrUpdateDevice.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        durationView = findViewById(R.id.tvDuration);
        findViewById(R.id.btnCancel).setOnClickListener(new CancelClickListener());
        // Runs last because addOrUpdateDevice calls into recyclerView, which must already be set.
        loadSavedDevice();
    }

    private void updateScanAbility() {
        // Returns while the view is not yet bound.
        if (scanAbilityView == null) {
            return;
        }
        boolean isPrepared = !BluetoothHelper.isServiceNull();
        // Because of the short-circuit, firstScanReported is read only after the service check
        // passes; the label is shown and selected only when both conditions hold.
        if (!isPrepared || !BaseChipService.serviceInstance.firstScanReported) {
            scanAbilityView.setVisibility(View.GONE);
            scanAbilityView.setSelected(false);
        } else {
            scanAbilityView.setVisibility(View.VISIBLE);
            scanAbilityView.setSelected(true);
        }
    }

    private void addOrUpdateDevice(MdlScanNewDevice newDevice) {
        // Matches by MdlScanNewDevice.equals; a match keeps its existing row and only takes the
        // new rssi plus the scanAgain flag, while a new device is appended through the recycler.
        int index = devices.indexOf(newDevice);
        if (index < 0) {
            recyclerView.addItem(newDevice);
        } else {
            devices.get(index).scanAgain = true;
            devices.get(index).rssi = newDevice.rssi;
            recyclerView.refreshItem(index);
        }
        // picks the strongest device once no device has been reported for 8 seconds
        MainHandler.getHandler().removeMessages(533505);
        // Removing the pending message with what 533505 first makes each report push the deadline
        // back, so at most one auto-selection is queued at a time.
        Message msg = MainHandler.getHandler().obtainMessage();
        msg.what = 533505;
        msg.obj = new Runnable() {
            @Override
            public void run() {
                selectStrongestDevice();
            }
        };
        MainHandler.getHandler().sendMessageDelayed(msg, 8000L);
    }

    private void startCountdown() {
        // Starts the timer with arguments 0 and 1; each tick's count passes through formatDuration
        // into the duration label.
        timer.start(0L, 1L, new CountdownTimer.TickListener() {
            @Override
            public void onTick(long count) {
                String duration = formatDuration((int) count);
                durationView.setText(duration);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // 20dp of horizontal padding on the decor view keeps the full-width window off the screen
        // edges; the height is screen height divided by 1.6, e.g. 2400 px gives 1500 px.
        dialogWindow.getDecorView().setPadding(
                ResUtil.getDimensionPixelSize(R.dimen.dp_20),
                0,
                ResUtil.getDimensionPixelSize(R.dimen.dp_20),
                0
        );
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                (int) (StringUtil.getDisplayMetrics(activity).heightPixels / 1.6f));
        setContentView(R.layout.dialog_scan_device);
        ToastUtil.log("ScanDeviceDialog onCreate..");
        setCanceledOnTouchOutside(false);
        initViews();
        // The timer is created after initViews because onTick writes to durationView, which
        // initViews binds.
        timer = new CountdownTimer();
        startCountdown();
        // Registering last means scan events arrive only once the list and views exist.
        EventBusHelper.registerSafely(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ToastUtil.log("onDetachedFromWindow()");
        // Removing the auto-select message and unregistering from the bus before recyclerView is
        // set to null keeps late callbacks from reaching addOrUpdateDevice without a list.
        MainHandler.getHandler().removeMessages(533505);
        EventBusHelper.unregisterSafely(this);
        timer.stop();
        if (recyclerView != null) {
            recyclerView.destroy();
            recyclerView = null;
        }
        BluetoothHelper.stopScanning();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMessage(MdlEventBus messageEvent) {
        switch (messageEvent.eventType) {
            case 208:
                this.dismiss();
                break;
            case 224:
                // Event 224 carries the scanned device in its data field.
                MdlScanNewDevice device = (MdlScanNewDevice) messageEvent.data;
                ToastUtil.log("搜到数据：%s", device);
                addOrUpdateDevice(device);
                break;
            case 252:
                updateScanAbility();
                break;
        }
    }

    public interface SelectionListener {
        void onCancel();

        void onDeviceSelected(MdlScanNewDevice model);
    }

    private class CancelClickListener extends OnViewClickListener {
        @Override
        public void onViewClick(View v) {
            // Stops scanning and calls onCancel; closing the dialog is left to the listener.
            int id = v.getId();
            if (id == R.id.btnCancel) {
                BluetoothHelper.stopScanning();
                listener.onCancel();
            }
        }
    }
}
