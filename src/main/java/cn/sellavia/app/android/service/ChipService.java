/*
 * Concrete chip service that drives Android's BluetoothAdapter for LE scanning and device lookup,
 * and passes hearing-aid operations to the ChipConfiguration singleton. setScanning starts a
 * low-latency scan that stops itself after 20 s. Results are filtered in handleScanResult and
 * posted as code 224. connectDevice registers the device with the configuration, runs connectHA on
 * a two-thread pool and arms a 50 s timeout (message 202753), which SDKEventManager cancels when
 * the SDK reports a connection or disconnection. The connecting flag, set here and by
 * SDKEventManager, stops connection attempts from overlapping.
 */
package cn.sellavia.app.android.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import app.bluetooth.BluetoothHelper;
import app.resources.util.MainHandler;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;
import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.MdlScanNewDevice;
import cn.sellavia.app.android.ha.ChipConfiguration;
import cn.sellavia.app.android.ha.ChipProfileModel;

import com.quarivik.ArkException;
import com.briravio.guoguo.babylib.utils.eventbus.EventBusHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 只添加本APP设备的相关功能服务
 */

@SuppressLint("MissingPermission")
public class ChipService extends  BaseChipService {

    /**
     * ChipBinder has no members, so a bound client gets only the binder object.
     */
    private final IBinder binder = new ChipBinder();
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Created lazily by the first connectDevice call, and shut down and nulled in onDestroy.
     */
    private Executor executor;
    private ChipConfiguration configuration;

    @Override
    public boolean setVolume(ChipProfileModel.Side side, int volume) {
        if (!isSideAvailable(side)){
            return false;
        }

        try {
            ToastUtil.debug("调%s音量:%d", side, volume);
            getProfileModel(side).wirelessControl.setVolume(volume);
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The same callback instance has to be passed to stopScan and flushPendingScanResults for them
     * to act on this scan.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ToastUtil.debug( "isScanning:%s android5.0及以上搜索结果：%s %s rssi:%s",scanning, result.getDevice().getName(), result.getDevice().getAddress(), result.getRssi());

            // Results that arrive after stopScanning has cleared the flag are dropped.
            if (!scanning) {
                return;
            }

            handleScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batched results, including those flushed in stopScanning, are only logged and never
            // reach handleScanResult.
            ToastUtil.debug( "外围设备->onBatchScanResults:", results.toString());
        }

        @Override
        public void onScanFailed(int errorCode) {
            ToastUtil.error( "-----------外围设备->onScanFailed:", errorCode);
        }
    };


    /**
     * Filters run in order: first-result notice, faulty-firmware check, side, preferred side, then
     * name prefix and duplicate address.
     */
    private void handleScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Code 252 is posted for the first result of each scan, before any filter, even if that
        // device is rejected.
        if (!firstScanReported) {
            firstScanReported = true;
            EventBusHelper.registerBus(new MdlEventBus(252));
        }
        String name = device.getName();
        // The first device per scan whose name contains "7160SL" posts 57348 and is not reported
        // as a scan result. Later results for such devices fall through to the usual filters,
        // because the flag is already set.
        if (!TextUtils.isEmpty(name) && name.contains("7160SL") && !faultyFirmwareWarned) {
            faultyFirmwareWarned = true;
            ToastUtil.error( "搜索到了设备: %s %s %s，怀疑固件损坏了", name, device.getAddress(), StringUtil.bytesToHex(scanRecord));
            EventBusHelper.registerBus(new MdlEventBus(57348,device));
            return;
        }

        ChipProfileModel.Side side = BluetoothHelper.sideOfDevice(device);
        if (side == null) {
            return;
        }
        // With preferredSide Left, for example, a device of side Right returns here. A null
        // preferredSide accepts both.
        if (preferredSide != null && preferredSide != side) {
            return;
        }

        String deviceName = device.getName() == null ? "" : device.getName();
        ToastUtil.debug( "device-------:%s 【%s】 scanRecord:%s", deviceName, device.getAddress(), StringUtil.bytesToHex(scanRecord));
        // Adding the address to both sets means each address is posted as 224 at most once, until
        // forgetDevice or a set clear removes it.
        if (!reportedDevices.contains(device.getAddress()) && deviceName.startsWith("Dion")) {
            reportedDevices.add(device.getAddress());
            discoveredDevices.add(device.getAddress());
            EventBusHelper.registerBus(new MdlEventBus(224, new MdlScanNewDevice(device, rssi, scanRecord)));
        }
    }

    private void stopScanning() {
        // The flag is cleared first so that callbacks already under way are ignored. The auto-stop
        // message is removed so it cannot post 228 after a manual stop.
        scanning = false;
        MainHandler.getInstance().removeMessages(352392449);
        ToastUtil.debug("---------------stopScan....");
        // The scanner is null while the adapter is off, in which case only the flag and the
        // message are reset.
        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.flushPendingScanResults(scanCallback);
            scanner.stopScan(scanCallback);
        }
    }

    /**
     * initConfiguration calls this first, so re-initialising always de-initialises the previous
     * configuration.
     */
    private void releaseConfiguration() {
        if (configuration != null) {
            configuration.deInit();
            configuration = null;
        }
    }

    private synchronized void resetState() {

    }

    public boolean isDeviceConnected(String address) {
        boolean isDeviceConnected;
        BluetoothDevice device = getBluetoothDevice(address);
        // Compares the GATT connection state reported by BluetoothManager with STATE_CONNECTED. It
        // only logs and returns the result and changes no state.
        isDeviceConnected = bluetoothManager.getConnectionState(device, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED;
        if (isDeviceConnected){
            ToastUtil.debug( "getProfileState检测->设备已连接上！->:%s", address);
        }else {
            ToastUtil.debug( "getProfileState检测->设备未连接！->:%s", address);
        }
        return isDeviceConnected;
    }

    protected void initBluetooth() {
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // Those PHY queries exist only from API 26, so they are logged only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ToastUtil.info("---------------------------mBluetoothAdapter.isLe2MPhySupported():%s", bluetoothAdapter.isLe2MPhySupported());
            ToastUtil.info("---------------------------mBluetoothAdapter.isLeCodedPhySupported():%s", bluetoothAdapter.isLeCodedPhySupported());
        }

        initConfiguration();
    }

    /**
     * 初始化SDK
     */
    public void initConfiguration() {
        // Each call posts a message whose Runnable sends 240 after 600 ms. SDKEventManager removes
        // that message on kActiveEvent, so this is the fallback if activation is not reported in
        // time. If initialiseConfiguration throws, no message is queued.
        releaseConfiguration();
        try {
            configuration = ChipConfiguration.getInstance();
            configuration.initialiseConfiguration(this);
            // Removing first ensures only one pending 202754 message exists after repeated calls.
            MainHandler.getInstance().removeMessages(202754);
            Message message = MainHandler.getInstance().obtainMessage();
            message.what = 202754;
            message.obj = new Runnable() {
                @Override
                public void run() {
                    EventBusHelper.registerBus(new MdlEventBus(240));
                }
            };
            MainHandler.getInstance().sendMessageDelayed(message, 600);
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
    }

    @Override
    public synchronized boolean connectDevice(final String address) {
        if (bluetoothAdapter == null || TextUtils.isEmpty(address)) {
            return false;
        }

        if (connecting){
            ToastUtil.debug("已经在连接了，等会吧骚年...address:%s",address);
            return  false;
        }

        // Scanning is stopped before connecting.
        BluetoothHelper.stopScanning();
        BluetoothDevice device = getBluetoothDevice(address);
        // An address unknown to the configuration is added; a known one is refreshed with the
        // current BluetoothDevice.
        if (!configuration.isHANotNull(address)){
            configuration.addHearingAid(device, false);
        }else {
            configuration.refreshHearingAid(device);
        }

        ToastUtil.debug( "执行连接 %s... 当前状态：%s", address, isDeviceConnected(address));

        // Set before the task is submitted, so a second call rejects while connectHA is still
        // running. It is cleared by the timeout or by SDKEventManager.
        connecting = true;
        if (executor == null){
            executor = Executors.newFixedThreadPool(2);
        }
        // connectHA runs on the pool so this synchronized method returns without waiting for it.
        executor.execute( new Runnable() {
            @Override
            public void run() {
                configuration.connectHA(address);
            }
        });

        // Replaces any earlier timeout. After 50 * 1000 = 50000 ms without a connection or
        // disconnection event, it clears connecting, removes the hearing aid from the
        // configuration and posts 229.
        MainHandler.getInstance().removeMessages(202753);
        Message message = MainHandler.getInstance().obtainMessage();
        message.what = 202753;
        message.obj = new Runnable() {
            @Override
            public void run() {
                ToastUtil.debug("连接超时方法，走过没有");
                connecting = false;
                removeDevice(address);
                EventBusHelper.registerBus(new MdlEventBus(229,getBluetoothDevice(address)));
            }
        };
        MainHandler.getInstance().sendMessageDelayed(message, 50*1000);

        return true;
    }


    @Override
    public void disconnectLeft() {
        BluetoothHelper.stopScanning();
        ToastUtil.debug("执行断开Left..");
        configuration.disconnectHA(ChipProfileModel.Side.Left);
    }

    @Override
    public void disconnectRight() {
        BluetoothHelper.stopScanning();
        ToastUtil.debug("执行断开Right..");
        configuration.disconnectHA(ChipProfileModel.Side.Right);
    }

    @Override
    public BluetoothDevice getBluetoothDevice(String address) {
        // Android's getRemoteDevice throws IllegalArgumentException for a malformed address, so
        // callers must pass a valid MAC address.
        return bluetoothAdapter.getRemoteDevice(address);
    }

    @Override
    public IBinder getBinder() {
        return binder;
    }

    @Override
    public ChipConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public ChipProfileModel getProfileModel(ChipProfileModel.Side side) {
        return configuration.getDescriptor(side);
    }

    @Override
    public ChipProfileModel getProfileModelByAddress(String address) {
        return configuration.getDescriptor(address);
    }

    @Override
    public boolean isSideAvailable(ChipProfileModel.Side side) {
        return configuration.isHAAvailable(side);
    }

    @Override
    public boolean isLeftAvailable() {
        return configuration.isHAAvailable(ChipProfileModel.Side.Left);
    }

    @Override
    public boolean isRightAvailable() {
        return configuration.isHAAvailable(ChipProfileModel.Side.Right);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before initBluetooth so that the configuration and SDKEventManager can reach the
        // service during initialisation.
        serviceInstance = this;
        initBluetooth();
        startForegroundNotification();
        ToastUtil.debug("service onCreate....");
    }

    @Override
    public void onDestroy() {
        serviceInstance = null;
        stopForeground(true);
        if (scanning) {
            stopScanning();
        }
        MainHandler.getInstance().removeMessages(202753);
        // shutdown accepts no new tasks but lets queued ones finish. Nulling the field makes a
        // later connectDevice build a new pool.
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
            executor = null;
        }
        resetState();
        releaseConfiguration();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ToastUtil.debug("service onStartCommand....");
        // Posts 227 on every start; the base class then clears reportedDevices.
        EventBusHelper.registerBus(new MdlEventBus(227));
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public void clearBondTable(final ChipProfileModel.Side side) {
        // Runs on the connection pool so the call returns at once. An ArkException from the device
        // is only reported.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    getProfileModel(side).communicationAdaptor.clearBondTableOnDevice();
                } catch (ArkException e) {
                    CrashReport.postCatchedException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void removeDevice(String address){
        // Also used by the connect timeout to drop a device that never connected.
        configuration.removeHearingAid(address);
    }


    public class ChipBinder extends Binder {

    }

    @Override
    public synchronized void setScanning(boolean flag, ChipProfileModel.Side preferredSide) {
        ToastUtil.debug("flag:%s isScanning:%s",flag, scanning);
        if (flag == scanning){
            return;
        }

        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            ToastUtil.showToast(R.string.ble_can_work_notice);
            return;
        }

        ToastUtil.info("-------------mBluetoothAdapter.getScanMode():%d", bluetoothAdapter.getScanMode());

        // Per-scan flags are reset on both start and stop, and preferredSide is also overwritten
        // on a stop call.
        firstScanReported = false;
        this.preferredSide = preferredSide;
        scanning = flag;
        faultyFirmwareWarned = false;
        if (flag) {
            Message message = MainHandler.getInstance().obtainMessage();
            message.what = 352392449;
            message.obj = new Runnable() {
                @Override
                public void run() {
                    stopScanning();
                    EventBusHelper.registerBus(new MdlEventBus(228));
                }
            };
            // After 20 * 1000 = 20000 ms the message stops the scan and posts 228, unless
            // stopScanning removes it first.
            MainHandler.getInstance().sendMessageDelayed(message, 20*1000); // 20秒后关闭搜索
            ScanSettings.Builder scanSettings = new ScanSettings.Builder();
            scanSettings.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            // A null filter list reports every advertisement; filtering happens in
            // handleScanResult.
            bluetoothAdapter.getBluetoothLeScanner().startScan(null, scanSettings.build(), scanCallback);

            ToastUtil.debug("扫描设备...:%s", bluetoothAdapter.getState());
        } else {
            stopScanning();
            ToastUtil.debug("停止扫描...");
        }
    }

    @Override
    public boolean setBluetoothEnabled(boolean bEnabled) {
        if (bluetoothAdapter == null) {
            return false;
        }

        boolean bRes = false;
        if (bEnabled) {
            if (!bluetoothAdapter.isEnabled()) bRes = bluetoothAdapter.enable();
        } else {
            if (bluetoothAdapter.isEnabled()) bRes = bluetoothAdapter.disable();
        }

        ToastUtil.debug("原来开关状态:%s 打开蓝牙开关? %s 打开成功了吗? %s", bluetoothAdapter.isEnabled(), bEnabled, bRes);
        return bRes;
    }
}
