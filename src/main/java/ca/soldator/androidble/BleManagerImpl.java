/*
 * Single process-wide BLE manager exposed to native code through a BleBridge global reference.
 * Init builds the instance and its global ref, GetInstance returns that ref, and DeInit stops
 * scanning, unregisters the adapter-state receiver and releases the ref; the static methods assume
 * Init has run. Adapter on/off broadcasts, and the current state at RegisterDelegate, reach the
 * delegate as active or inactive. StartScan uses the API 21 scanner or the older LeScanCallback;
 * each result is wrapped in a BleCommunicationAdaptorImpl, and only devices not yet seen in the
 * current scan reach the delegate, as global refs handed over to it.
 */
package ca.soldator.androidble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import ca.soldator.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BleManagerImpl {
    private final static String TAG = "BleManagerImpl";

    private BleManagerImpl(Context context) {
        mContext = context;

        // The state receiver is registered before the BLE check, so it exists, and DeInit
        // unregisters it, even when no adapter is found.
        mContext.registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            final BluetoothManager mgr = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mgr == null) {
                return;
            }

            mBluetoothAdapter = mgr.getAdapter();
        }

        // mBluetoothAdapter stays null without the BLE feature or a BluetoothManager, and
        // StartScan then returns early.
        if (mBluetoothAdapter != null) {
            mScanning = false;
        }
    }

    public static long CreateDevice(String address) {
        // Requires Init; getRemoteDevice throws IllegalArgumentException for an address not in
        // 00:11:22:33:44:55 form. The adaptor gets rssi 0 and empty data because no scan produced
        // it.
        BluetoothDevice device = singleton.mBluetoothAdapter.getRemoteDevice(address);
        BleCommunicationAdaptorImpl communicationAdaptor = new BleCommunicationAdaptorImpl(singleton.mContext, device, 0, new byte[0]);
        return communicationAdaptor.globalRef();    // life time of this global ref is under control of caller side.
    }

    public static void Init(Context context) {
        singleton = new BleManagerImpl(context);

        // The global ref is taken after the singleton is assigned; GetInstance returns it to
        // native callers.
        singleton.mGlobalRef = BleBridge.BleManager_NewGlobalRef(singleton);
    }

    public static void DeInit() {
        // The scan is stopped and the receiver unregistered while mContext is still set, and the
        // global ref is released before the static reference is cleared.
        singleton.StopScan();
        if (singleton.mContext != null) {
            singleton.mContext.unregisterReceiver(singleton.mReceiver);
        }
        BleBridge.BleManager_DeleteGlobalRef(singleton.mGlobalRef);

        singleton.mContext = null;
        singleton = null;
    }

    public static long GetInstance() {
        return singleton.mGlobalRef;
    }

    public void RegisterDelegate(BleManagerDelegate delegate) {
        mDelegate = delegate;
        if (mBluetoothAdapter != null) {
            // The current state is reported at once, so a new delegate does not wait for the next
            // broadcast; STATE_TURNING_ON and STATE_TURNING_OFF report nothing.
            int state = mBluetoothAdapter.getState();
            switch (state) {
                case BluetoothAdapter.STATE_ON:
                    if (mDelegate != null) {
                        mDelegate.didBecomeActive();
                    }
                    break;

                case BluetoothAdapter.STATE_OFF:
                    if (mDelegate != null) {
                        mDelegate.didBecomeInactive();
                    }
                    break;
            }
        }
    }

    public void StartScan() {
        // A scan already in progress is stopped first, so StartScan restarts rather than adding a
        // second callback.
        if (mScanning) {
            StopScan();
        }

        if (mBluetoothAdapter == null) {
            return;
        }

        // A fresh set for each scan means devices found in an earlier scan are reported again.
        mScannedDevices = new HashSet<>();
        mScanning = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // mScanCallback is stored as Object and cast where used, so ScanCallback is only
            // referenced inside API 21+ branches; it is created once and reused across scans.
            if (mScanCallback == null) {
                mScanCallback = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        LogUtil.log("android5.0及以上搜索结果：%s", result.toString());

                        handleScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                    }

                    @Override
                    public void onBatchScanResults(List<ScanResult> results) {
                        LogUtil.log("外围设备->onBatchScanResults:", results.toString());
                    }

                    @Override
                    public void onScanFailed(int errorCode) {
                        LogUtil.log("外围设备->onScanFailed:", errorCode);
                    }
                };
            }
            BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
            // getBluetoothLeScanner returns null while Bluetooth is off; the flag is reset so
            // StopScan stays a no-op.
            if (scanner == null) {
                mScanning = false;
                return;
            }
            scanner.startScan((ScanCallback) mScanCallback);
        } else {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
    }

    public void StopScan() {
        if (!mScanning) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With Bluetooth off the scanner is null, and only the flag is cleared.
            BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (mScanCallback != null && scanner != null) {
                scanner.stopScan((ScanCallback) mScanCallback);
            }
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        mScanning = false;
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // ERROR is the fallback when the extra is missing and matches neither case.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        if (mDelegate != null) {
                            mDelegate.didBecomeActive();
                        }
                        break;

                    case BluetoothAdapter.STATE_OFF:
                        if (mDelegate != null) {
                            mDelegate.didBecomeInactive();
                        }
                        break;
                }
            }
        }
    };

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            handleScanResult(device, rssi, scanRecord);
        }
    };

    /**
     * Set by Init and cleared by DeInit; the static entry points dereference it without a null
     * check.
     */
    private static BleManagerImpl singleton;

    private BleManagerDelegate mDelegate;
    private Context mContext;
    private long mGlobalRef;

    private boolean mScanning;
    private BluetoothAdapter mBluetoothAdapter;
    private Object mScanCallback = null;

    /**
     * Adaptors seen during the current scan; duplicate detection relies on
     * BleCommunicationAdaptorImpl's equals and hashCode.
     */
    private Set<BleCommunicationAdaptorImpl> mScannedDevices;

    private static String encodeHex(byte[] data) {
        if (data == null) {
            return "<null>";
        }

        // The first byte is written without a separator and later ones with a leading space:
        // {0x0a, (byte) 0xff} becomes "0a ff", an empty array gives "", and null gives "<null>".
        String format = "%02x";
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            builder.append(String.format(format, b));
            format = " %02x";
        }

        return builder.toString();
    }

    private byte[] getManufacturerSpecificData(byte[] scanRecord) {
        // Format is [length] [info type] [data ...]
        int parsed = 0;
        // Each AD structure is [length][type][length-1 data bytes]; the loop stops at a zero
        // length, and a length byte in the last two bytes of the record is not read.
        while (parsed < scanRecord.length - 2) {
            // length byte is unsigned
            int infoLen = scanRecord[parsed++] & 0xFF;
            if (infoLen == 0) {
                break;
            }
            byte infoType = scanRecord[parsed++];
            if (infoType == (byte) 0xFF) {  // Manufacturer specific data
                // Returns null when a manufacturer structure claims more bytes than remain in the
                // record.
                if (parsed + infoLen - 1 > scanRecord.length) {
                    return null;
                }
                // The payload is the data after the type byte. Example: {0x02, 0x01, 0x06, 0x05,
                // 0xFF, 0x11, 0x22, 0x33, 0x44} skips the first structure (parsed becomes 3),
                // finds type 0xFF with length 5 at parsed 5, 5+4 > 9 is false, and {0x11, 0x22,
                // 0x33, 0x44} is returned.
                byte[] infoData = new byte[infoLen - 1];
                for (int i = 0; i < infoData.length; ++i) {
                    infoData[i] = scanRecord[parsed++];
                }

                return infoData;
            }
            // Skips the data of a structure of another type; the type byte was already consumed,
            // hence length minus one.
            parsed += infoLen - 1;
        }

        return null;
    }

    private void handleScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        byte[] mfrData = getManufacturerSpecificData(scanRecord);
        // Results arriving after DeInit cleared mContext are dropped.
        if (mContext != null) {
            BleCommunicationAdaptorImpl communicationAdaptor = new BleCommunicationAdaptorImpl(mContext, device, rssi, mfrData);
            boolean recycle = true;
            // A new device is added to the set even with no delegate registered, so it is not
            // reported later in the same scan.
            if (!mScannedDevices.contains(communicationAdaptor)) {
                mScannedDevices.add(communicationAdaptor);

                if (mDelegate != null) {
                    mDelegate.didDiscoverCommunicationAdaptor(communicationAdaptor.globalRef());
                    // The global ref now belongs to the delegate's side and must not be deleted
                    // here; every other adaptor made by this call is released through Delete.
                    recycle = false;
                }
            }

            if (recycle) {
                communicationAdaptor.Delete();
            }
        }
    }

    public String ConfigurationFilePath() {
        if (mContext == null) {
            return "";
        }

        File file = new File(mContext.getFilesDir(), "sd.config");
        // An existing config file is reused as it is; the asset is copied only when the file is
        // missing.
        if (file.exists() && !file.isDirectory()) {
            return file.getAbsolutePath();
        }

        // Copies the bundled asset in 1 KB chunks until read returns -1; any IOException,
        // including a missing asset, deletes the partial file and yields an empty path, as a null
        // context does.
        try (InputStream is = mContext.getAssets().open("sd.config")) {
            try (FileOutputStream os = new FileOutputStream(file)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = is.read(buf)) > 0) {
                    os.write(buf, 0, len);
                }
            }
        } catch (IOException e) {
            file.delete();
            return "";
        }

        return file.getAbsolutePath();
    }
}
