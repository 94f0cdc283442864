package ca.soldator.androidble;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import ca.soldator.util.BluetoothBondUtil;
import ca.soldator.util.COBS;
import ca.soldator.util.CRC32C;

import com.briravio.guoguo.babylib.utils.eventbus.EventBusHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * BleCommunicationAdaptor implementation for Android.
 */
@SuppressLint("MissingPermission")
public class BleCommunicationAdaptorImpl
{
    /** CCCD GATT UUID. */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** COBLE service GATT UUID. */
    private static final UUID COBLE_SERVICE_UUID = UUID.fromString("4f85a001-8262-11e5-84a0-0002a5d5c51b");
    /** Characteristic UUIDs for the COBLE service. */
    private static final UUID VOLUME_UUID  = UUID.fromString("4F85A002-8262-11E5-84A0-0002A5D5C51B");
    private static final UUID AUXATT_UUID  = UUID.fromString("4F85A008-8262-11E5-84A0-0002A5D5C51B");
    private static final UUID MICATT_UUID  = UUID.fromString("4F85A009-8262-11E5-84A0-0002A5D5C51B");
    private static final UUID MEMORY_UUID  = UUID.fromString("4F85A003-8262-11E5-84A0-0002A5D5C51B");
    private static final UUID EVENT_UUID = UUID.fromString("4F85A004-8262-11E5-84A0-0002A5D5C51B");
    private static final UUID MEMORY_INFO_UUID = UUID.fromString("4F85A005-8262-11E5-84A0-0002A5D5C51B");
    private static final UUID SEND_UUID = UUID.fromString("4f85a007-8262-11e5-84a0-0002a5d5c51b");
    private static final UUID RECV_UUID = UUID.fromString("4f85a006-8262-11e5-84a0-0002a5d5c51b");
    private static final UUID SEND2_UUID = UUID.fromString("4f85a00a-8262-11e5-84a0-0002a5d5c51b");
    private static final UUID RECV2_UUID = UUID.fromString("4f85a00b-8262-11e5-84a0-0002a5d5c51b");

    /** Battery Service GATT UUID. */
    private static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    /** Battery Level characteristic UUID. */
    private static final UUID BATTERY_LEVEL_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    private final int RETRY_COUNT = 1;

    /** BleBridge global reference. */
    private long mGlobalRef;
    /** Currently assigned MTU. */
    private int mMtu = 23;
    /** Initial MTU requested? */
    private boolean mMtuRequested = false;

    /** Object delegate. */
    private BleCommunicationAdaptorDelegate mDelegate;
    /** Android Context. */
    private Context mContext;
    /** Android Bluetooth device. */
    private BluetoothDevice mDevice;
    /** BLE adaptor state. */
    private BleCommunicationAdaptorState mState;
    /** BLE adaptor error description. */
    private String mErrorDescription;
    /** Received signal strength. */
    private int mRssi;
    /** Advertised manufacturing data. */
    private byte[] mMd;
    /** Characteristic UUID to Characteristic map. */
    private Map<String, BluetoothGattCharacteristic> mCharacteristics = new HashMap<>();

    /** Transmission state. */
    private enum TxState {
        TX_STATE_IDLE, TX_STATE_TX
    }

    /** Data left to transmit. */
    private Queue<byte[]> mTxData;
    /** Transmission state. */
    private TxState mTxState;
    /** Android Gatt */
    private BluetoothGatt mBluetoothGatt;
    /** Characteristics for notification setup. */
    private Queue<BluetoothGattCharacteristic> mNotifyCharacteristics;
    /** Characteristics for getting values initially. */
    private Queue<BluetoothGattCharacteristic> mReadCharacteristics;
    /** Characteristic for processing read requests, nulled when all done. */
    private BluetoothGattCharacteristic mCurrReadRequest;
    /** Status of the last synchronous characteristic read. */
    private volatile int mReadStatus = BluetoothGatt.GATT_SUCCESS;
    /** Whether this instance currently holds the shared connect permit. */
    private boolean mHoldsConnectPermit;

    /**
     * Static, so this single permit is shared by every adaptor instance and serialises connect
     * attempts across devices. It is released on reaching CONNECTED or on the final disconnect.
     */
    private static Semaphore mConnectSemaphore = new Semaphore(1);
    /** Semaphore for sending data. */
    private Semaphore mSendSemaphore = new Semaphore(0);
    /** Semaphore for receiving data. */
    private Semaphore mReceiveSemaphore = new Semaphore(0);
    /** Semaphore for achieving synchronous characteristic reads. */
    private Semaphore mReadCharSemaphore = new Semaphore(0);
    /** Semaphore for achieving synchronous characteristic writes. */
    private Semaphore mWriteCharSemaphore = new Semaphore(0);

    /** Bluetooth connection state. */
    private int mConnectedState;
    private int mConnectRetry = 0;
    private boolean mStatus8 = false;
    private boolean lastConnectGoDiscoverService;

    /**
     * Bluetooth GATT callback handler.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
    {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
        {
            ToastUtil.info("回调onCharacteristicChanged->device:%s characteristic:%s data:%s", gatt.getDevice().toString(), characteristic.getUuid().toString(), StringUtil.bytesToHex(characteristic.getValue()));
            // RECV2 notifications feed the V2 frame assembler. All others go to the delegate with
            // an empty service string.
            if (characteristic.getUuid().equals(RECV2_UUID)) {
                // Handle a V2 received packet.
                processNextRead2(characteristic.getValue());

            } else if (mDelegate != null) {
                // Cases where the read may be due to a notification trigger.
                mDelegate.didUpdateValueFor(mGlobalRef, "", characteristic.getUuid().toString(), characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status)
        {
            ToastUtil.info("回调onCharacteristicRead->device:%s characteristic:%s status:%s data:%s", gatt.getDevice().toString(), characteristic.getUuid().toString(), status, StringUtil.bytesToHex(characteristic.getValue()));
            // Without a pending discovery read, a synchronous Read is waiting.
            if (mCurrReadRequest == null) {
                mReadStatus = status;
                mReadCharSemaphore.release();
            } else {
                processNextRead();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            ToastUtil.info("回调onCharacteristicWrite->device:%s characteristic:%s status:%s data:%s", gatt.getDevice().toString(), characteristic.getUuid().toString(), status, StringUtil.bytesToHex(characteristic.getValue()));
            if (characteristic.getUuid().equals(SEND_UUID)) {
                SendNext();

            } else if (characteristic.getUuid().equals(SEND2_UUID)) {
                SendNext2();

            } else {
                mWriteCharSemaphore.release();
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            handleOnConnectChange(gatt, status, newState);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
        {
            ToastUtil.info("回调onDescriptorWrite->device:%s descriptor:%s status:%s", gatt.getDevice().toString(), descriptor.getUuid().toString(), status);
            // A 50 ms pause before the next descriptor write.
            StringUtil.sleep(50L);
            processNextNotify();
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status)
        {
            ToastUtil.info("回调onMtuChanged->device:%s mtu:%s status:%s", gatt.getDevice().toString(), mtu, status);
            handleOnMtuChanged(mtu,status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            ToastUtil.info("回调onServicesDiscovered->device:%s status:%s", gatt.getDevice().toString(), status);
            // A 220 ms pause on the callback thread before setup continues.
            StringUtil.sleep(220L);
            handleOnServicesDiscovered(gatt, status);
        }
    };

    /**
     * BleCommunicationAdaptorImpl constructor
     * @param context Android Context
     * @param device Android remote device
     * @param rssi current signal strength
     * @param md manufacturing data, if advertised
     */
    public BleCommunicationAdaptorImpl(Context context, BluetoothDevice device, int rssi, byte[] md)
    {
        mContext = context;
        mDevice = device;
        mRssi = rssi;
        mMd = md;
        mState = BleCommunicationAdaptorState.BLE_COMMUNICATION_ADAPTOR_STATE_DISCONNECTED;
        mConnectedState = BluetoothProfile.STATE_DISCONNECTED;
        mErrorDescription = null;
        // The native global reference created here is released only by Delete.
        mGlobalRef = BleBridge.BleCommunicationAdaptor_NewGlobalRef(this);
        // Three worker threads run delegate callbacks, discovery and connect. Tasks may run
        // concurrently, so their order is not guaranteed.
        executor = Executors.newFixedThreadPool(3);
        ToastUtil.info("创建BleCommunicationAdaptorImpl mGlobalRef：%s device:%s",mGlobalRef,mDevice.getAddress());
    }
    private  Executor executor ;

    /** Connect to Android device. */
    private void ConnectGatt()
    {
        if (mContext == null) {
            ToastUtil.error("Context is null in ConnectGatt.Device:%s %s", mDevice.getAddress(), mDevice.getName());
            return;
        }
        if (mBluetoothGatt == null) {
            try {
                // On API 23 and later the LE transport is requested explicitly, except when
                // isHuaWeiPhone is true. autoConnect is false, so this is a direct connect
                // attempt.
                if (Build.VERSION.SDK_INT>=23 && !isHuaWeiPhone()){
                    mBluetoothGatt = mDevice.connectGatt(mContext,false,mGattCallback,BluetoothDevice.TRANSPORT_LE);
                }else{
                    ToastUtil.info("调用新创建mDevice.connectGatt,Device:%s %s", mDevice.getAddress(), mDevice.getName());
                    mBluetoothGatt = mDevice.connectGatt(mContext,false,mGattCallback);
                }
            } catch (IllegalArgumentException ex){
                ex.printStackTrace();
            }
        } else {
            ToastUtil.info("调用已存在mBluetoothGatt.connect(),Device:%s %s", mDevice.getAddress(), mDevice.getName());
            // An existing client is reused with connect() rather than creating a new one.
            mBluetoothGatt.connect();
        }
    }

    /** Initiate disconnection. */
    private void Disconnect_(final BluetoothGatt gatt)
    {
        // DISCONNECTING is posted to the executor, so the delegate sees it asynchronously. The 100
        // ms pause comes before disconnect() is issued.
        if (mDelegate != null && mState != BleCommunicationAdaptorState.BLE_COMMUNICATION_ADAPTOR_STATE_DISCONNECTED) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.info("Disconnect_()--didUpdateState Disconnecting:%s %s mGlobalRef:%s",mDevice.getAddress(),mDevice.getName(),mGlobalRef);
                    mState = BleCommunicationAdaptorState.BLE_COMMUNICATION_ADAPTOR_STATE_DISCONNECTING;
                    mErrorDescription = "";
                    mDelegate.didUpdateState(mGlobalRef, mState, mErrorDescription);
                }
            });
        }
        StringUtil.sleep(100L);
        if (gatt != null){
            gatt.disconnect();
        } else {
            ToastUtil.error("Disconnect called without corresponding Connect for %s", mDevice.getAddress());
        }
    }

    /** convenience routine for encoding a control byte, from frame length and status flags. */
    private byte SendControlByte(int b, boolean isFirst, boolean isLast) {
        // Control byte layout: bits 7..3 carry the frame length masked to 5 bits (0..31), bit 1
        // flags the last frame and bit 0 the first. For example, length 5 as both first and last
        // gives (5 << 3) | 2 | 1 = 0x2B.
        return (byte)((b & 0x1F) << 3 | (isLast ? 2 : 0) | (isFirst ? 1 : 0));
    }

    /** Send remaining data to trigger transmission. */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void SendNext()
    {
        // Each call writes one queued frame. The write callback for SEND_UUID calls back in here,
        // so frames go out one per completed write. The state goes idle when the last frame is
        // taken, and the callback for that last write lands in the else branch, which unblocks
        // Send.
        if (mTxState != TxState.TX_STATE_IDLE) {
            BluetoothGattCharacteristic c = mCharacteristics.get(SEND_UUID.toString());
            c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            // remove() never sees an empty queue while the state is TX, because the state drops to
            // idle as soon as the last frame is removed.
            c.setValue(mTxData.remove());
            if (mTxData.isEmpty()) {
                mTxState = TxState.TX_STATE_IDLE;
            }
            if (mBluetoothGatt != null) {
                // A rejected write disconnects instead of retrying. No further write callback
                // follows, so Send returns TIMED_OUT after its 5 s wait.
                if (!mBluetoothGatt.writeCharacteristic(c)) {
                    ToastUtil.error("Device:%s writeCharacteristic:%s error", mDevice.getAddress(), c.getUuid());
                    // Initiate disconnect if the write failed.
                    Disconnect();
                }
            } else {
                ToastUtil.error("Device:%s %s BluetoothGatt is null in SendNext:%s error", mDevice.getAddress(), mDevice.getName(),c.getUuid());
            }
        } else {
            mSendSemaphore.release();
        }
    }

    /** Send remaining V2 data to trigger transmission. */
    @SuppressLint("NewApi")
    private void SendNext2()
    {
        if (mTxState != TxState.TX_STATE_IDLE) {
            BluetoothGattCharacteristic c = mCharacteristics.get(SEND2_UUID.toString());
            c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            c.setValue(mTxData.remove());
            if (mTxData.isEmpty()) {
                mTxState = TxState.TX_STATE_IDLE;
            }
            if (mBluetoothGatt != null) {
                // Keep retrying the write until it is accepted or the link drops.
                while (!mBluetoothGatt.writeCharacteristic(c) && isLinkConnected()) {
                    ToastUtil.error("SendNext2--Device:%s writeCharacteristic:%s error", mDevice.getAddress(), c.getUuid());
                    StringUtil.sleep(100L);
                }
            } else {
                ToastUtil.error("SendNext2--Device:%s %s BluetoothGatt is null in SendNext:%s error", mDevice.getAddress(), mDevice.getName(),c.getUuid());
            }
        } else {
            mSendSemaphore.release();
        }

    }

    /**
     * Connection state handler, starts service discovery or handles disconnection and retries.
     * @param gatt GATT
     * @param status Status
     * @param newState New state
     */
    private void handleOnConnectChange(BluetoothGatt gatt, int status, int newState)
    {
        mConnectedState = newState;
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            releaseConnectPermit();
            mBluetoothGatt = gatt;
            ToastUtil.info("当前gatt设备:%s",gatt.getDevice().getAddress());
            StringUtil.sleep(220L);
            // Set on connect and cleared only when discovery completes. If the link drops in
            // between, the retry removes the bond first.
            lastConnectGoDiscoverService = true;
            searchService(gatt);


        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            boolean isExceptionDisconnect = false;
            // Only status 8 or 34 while CONNECTING counts as a retryable drop. Status 133 posts an
            // event but is not retried.
            if (status==8 && mState == BleCommunicationAdaptorState.BLE_COMMUNICATION_ADAPTOR_STATE_CONNECTING){
                isExceptionDisconnect = true;
                EventBusHelper.registerBus(new MdlEventBus(57352, mDevice));
            } else if (status==34 && mState == BleCommunicationAdaptorState.BLE_COMMUNICATION_ADAPTOR_STATE_CONNECTING){
                isExceptionDisconnect = true;
                EventBusHelper.registerBus(new MdlEventBus(57346, mDevice));
            } else if(status==133 && mState == BleCommunicationAdaptorState.BLE_COMMUNICATION_ADAPTOR_STATE_CONNECTING){
                isExceptionDisconnect = false;
                EventBusHelper.registerBus(new MdlEventBus(57345, mDevice));
                if (mDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                    ToastUtil.info("Device %s %s,连接失败了，错误码133，也没有绑定",mDevice.getAddress(),mDevice.getName());
                }
            }
            // Clears the cache through the hidden refresh method, then closes the client. Nulling
            // mBluetoothGatt makes ConnectGatt create a new client instead of calling connect() on
            // the closed one.
            refreshGatt(gatt);
            gatt.close();
            mBluetoothGatt = null;
            StringUtil.sleep(220L);
            ToastUtil.info("链接断开的回调--mConnectRetry:%d isExceptionDisconnect:%s",mConnectRetry,isExceptionDisconnect);
            // RETRY_COUNT of 1 allows at most one retry per failure run. The counter is reset on
            // the final disconnect and again once the link reports connected.
            if (mConnectRetry < RETRY_COUNT && isExceptionDisconnect){
                mConnectRetry++;
                // Do retry
                if (lastConnectGoDiscoverService) {
                    ToastUtil.warn("第%d次重连，要移除配对",mConnectRetry);
                    BluetoothBondUtil.removeBond(mDevice);
                    EventBusHelper.registerBus(new MdlEventBus(61442, mDevice));
                } else {
                    // 最常规重连
                    EventBusHelper.registerBus(new MdlEventBus(61441, mDevice));
                    ToastUtil.warn("第%d次重连，常规",mConnectRetry);
                }
                ConnectGatt();
            } else {
                if (mConnectRetry > 0) {
                    ToastUtil.warn("Device:%s %s，第%d次重连失败",mDevice.getAddress(),mDevice.getName(),mConnectRetry);
                }
                mConnectRetry = 0;
                if (mDelegate != null) {
                    // With no delegate registered, the state stays as it was and the connect
                    // permit is not released here.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            lastConnectGoDiscoverService = false;
                            mState = BleCommunicationAdaptorState.BLE_COMMUNICATION_ADAPTOR_STATE_DISCONNECTED;
                            mErrorDescription = "";
                            mDelegate.didUpdateState(mGlobalRef, mState, mErrorDescription);
                            releaseConnectPermit();
                        }
                    });
                }
            }
        }
    }

    /**
     * MTU exchange handler, setup transmission metrics.
     * @param mtu MTU
     * @param status Status
     */
    private void handleOnMtuChanged(int mtu, int status)
    {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // On failure mMtu keeps its previous value, 23 at first, so Send2 splits into 20-byte
            // writes.
            mMtu = mtu;
        }
        // Only the MTU request made by processNextNotify completes the connection; any later MTU
        // change only updates mMtu.
        if (mMtuRequested) {
            // Fire didUpdateState MTU is negotiated
            mMtuRequested = false;
            BleCommunicationAdaptorState newState = mState = BleCommunicationAdaptorState.BLE_COMMUNICATION_ADAPTOR_STATE_CONNECTED;
            // mStatus8 suppresses one CONNECTED callback and is then cleared; mState is set to
            // CONNECTED either way.
            if (!mStatus8) {
                mErrorDescription = "";
                if (mDelegate != null) {
                    mDelegate.didUpdateState(mGlobalRef, newState, "");
                }
            } else {
                mStatus8 = false;
            }
            mConnectRetry = 0;
        }
    }

    /**
     * Service discovery handler.
     * @param gatt GATT
     * @param status Status
     */
    private void handleOnServicesDiscovered(BluetoothGatt gatt, int status)
    {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            mNotifyCharacteristics = new LinkedList<>();
            mReadCharacteristics = new LinkedList<>();
            BluetoothGattService s = gatt.getService(COBLE_SERVICE_UUID);
            // A missing COBLE service, battery service or battery level characteristic disconnects
            // instead of continuing setup.
            if (s == null) {
                ToastUtil.error("Can't find service: COBLE_SERVICE_UUID %s", mDevice.getAddress());
                Disconnect_(gatt);
                return;
            }
            mCharacteristics.put(VOLUME_UUID.toString(), s.getCharacteristic(VOLUME_UUID));
            mCharacteristics.put(AUXATT_UUID.toString(), s.getCharacteristic(AUXATT_UUID));
            mCharacteristics.put(MICATT_UUID.toString(), s.getCharacteristic(MICATT_UUID));
            mCharacteristics.put(MEMORY_UUID.toString(), s.getCharacteristic(MEMORY_UUID));
            mCharacteristics.put(EVENT_UUID.toString(), s.getCharacteristic(EVENT_UUID));
            mCharacteristics.put(MEMORY_INFO_UUID.toString(), s.getCharacteristic(MEMORY_INFO_UUID));
            mCharacteristics.put(SEND_UUID.toString(), s.getCharacteristic(SEND_UUID));
            mCharacteristics.put(RECV_UUID.toString(), s.getCharacteristic(RECV_UUID));

            // V2
            if (s.getCharacteristic(SEND2_UUID) != null) {
                mCharacteristics.put(SEND2_UUID.toString(), s.getCharacteristic(SEND2_UUID));
            }
            if (s.getCharacteristic(RECV2_UUID) != null) {
                mCharacteristics.put(RECV2_UUID.toString(), s.getCharacteristic(RECV2_UUID));
            }

            if (s.getCharacteristic(SEND2_UUID) != null) {
                s.getCharacteristic(SEND2_UUID).setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            }
            // Every readable characteristic except RECV is read once, and every notifying one is
            // queued. Reads complete first, then notifications are enabled, COBLE characteristics
            // before battery ones.
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                // Read every readable characteristic except RECV initially.
                if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == BluetoothGattCharacteristic.PROPERTY_READ
                        && !c.getUuid().toString().equals(RECV_UUID.toString())) {
                    mReadCharacteristics.add(c);
                }
                if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
                    mNotifyCharacteristics.add(c);
                }
            }
            s = gatt.getService(BATTERY_SERVICE_UUID);
            if (s == null) {
                ToastUtil.error("Can't find service: BATTERY_SERVICE_UUID %s", mDevice.getAddress());
                Disconnect_(gatt);
                return;
            }
            if (s.getCharacteristic(BATTERY_LEVEL_UUID) == null) {
                ToastUtil.error("Can't find characteristics for: BATTERY_SERVICE_UUID %s", mDevice.getAddress());
                Disconnect_(gatt);
                return;
            }
            mCharacteristics.put(BATTERY_LEVEL_UUID.toString(), s.getCharacteristic(BATTERY_LEVEL_UUID));
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                        == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
                    mNotifyCharacteristics.add(c);
                }
            }
            // Marks discovery as completed, so a later failed connect retries without removing the
            // bond.
            lastConnectGoDiscoverService = false;
            EventBusHelper.registerBus(new MdlEventBus(53248));
            ToastUtil.error("discover services for device:%s 成功，准备执行下一流程",mDevice.getAddress(),status);
            processNextRead();
        } else {
            ToastUtil.error("Unable to discover services for device:%s status:%d", mDevice.getAddress(), status);
            Disconnect_(gatt);
        }
    }

    /** Enable notifications one at a time, then finish connecting; called after the initial reads. */
    private void processNextNotify()
    {
        // When the queue is empty, V2 devices on API 21 or later request an MTU of 247 and report
        // CONNECTED from onMtuChanged. Other devices report CONNECTED directly. With no delegate,
        // neither happens.
        if (mNotifyCharacteristics.isEmpty()) {

            if (mDelegate != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                                mCharacteristics.containsKey(SEND2_UUID.toString())) {
                            mMtuRequested = true;
                            if (mBluetoothGatt != null) {
                                ToastUtil.info("requestMtu:%d, 设备%s",(short) 247,mDevice.getAddress());
                                mBluetoothGatt.requestMtu(247);
                            } else {
                                ToastUtil.error("BluetoothGatt is null in processNextNotify 1, 设备%s", mDevice.getAddress());
                            }
                        } else {
                            ToastUtil.info("processNextNotify--didUpdateState Connected:%s mGlobalRef:%s",mDevice.getAddress(),mGlobalRef);
                            mState = BleCommunicationAdaptorState.BLE_COMMUNICATION_ADAPTOR_STATE_CONNECTED;
                            mConnectRetry = 0;
                            mErrorDescription = "";
                            StringUtil.sleep(200L);
                            mDelegate.didUpdateState(mGlobalRef, mState, mErrorDescription);
                        }
                    }
                });
            }
        } else {
            // Enables one CCCD at a time. onDescriptorWrite calls back here for the next one, so
            // only one GATT operation is outstanding.
            BluetoothGattCharacteristic c = mNotifyCharacteristics.remove();
            if (mBluetoothGatt != null) {
                mBluetoothGatt.setCharacteristicNotification(c, true);
                BluetoothGattDescriptor d = c.getDescriptor(CCCD);
                d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                mBluetoothGatt.writeDescriptor(d);
                ToastUtil.info("processNextNotify-- 特征:%s 打开2902",c.getUuid().toString());
            } else {
                ToastUtil.error("BluetoothGatt is null in processNextNotify 2, 设备%s", mDevice.getAddress());
            }
        }
    }

    /** Handle a characteristic to read, this is initial population of link information.
     *  It also handles digesting responses for read requests earlier.
     */
    private void processNextRead()
    {
        if (mReadCharacteristics.isEmpty()){
            mCurrReadRequest = null;
            // Kick off subsequent section which handles enabling notification.
            processNextNotify();
        } else {
            BluetoothGattCharacteristic c = mReadCharacteristics.remove();
            mCurrReadRequest = c;
            if (mBluetoothGatt != null) {
                mBluetoothGatt.readCharacteristic(c);
            } else {
                ToastUtil.error("BluetoothGatt is null in processNextRead, 设备%s", mDevice.getAddress());
            }
        }
    }

    /** State for the V2 Receive state machine. */
    private enum RxState {
        RX_STATE_SYNC, RX_STATE_RX
    }
    /** Completed frames waiting for Receive2. */
    private final Queue<byte[]> mRxFrames = new ConcurrentLinkedQueue<>();
    /** Received data state. */
    private RxState mRxState = RxState.RX_STATE_SYNC;
    /** Received data frame. */
    private byte[] mRxFrame = new byte[1510];
    /** Received data frame next index. */
    private int mRxIdx = 0;

    /** Handle processing for a V2 received packet.
     * @param data Received raw V2 data
     */
    private void processNextRead2(byte[] data)
    {
        // Frames are delimited by zero bytes.
        for (byte b : data) {
            // In SYNC, bytes are ignored until a zero arrives. After that, a zero both ends the
            // current frame and starts the next, so back-to-back frames share one delimiter.
            switch (mRxState) {
                case RX_STATE_SYNC:
                    if (b == 0) {
                        mRxState = RxState.RX_STATE_RX;
                    }
                    break;

                case RX_STATE_RX:
                    if (b == 0) {
                        // Each completed frame is queued for Receive2, and the semaphore counts
                        // the queued frames.
                        byte[] rxData = Arrays.copyOf(mRxFrame,mRxIdx);
                        mRxFrame = new byte[1510];
                        mRxIdx = 0;
                        // Two zeros in a row give an empty frame, which is dropped without
                        // signalling a receiver.
                        if (rxData.length > 0) {
                            mRxFrames.add(rxData);
                            mReceiveSemaphore.release();
                        }
                    } else {
                        // A frame longer than the 1510-byte buffer is discarded. The state returns
                        // to SYNC and waits for the next zero.
                        if (mRxIdx < mRxFrame.length) {
                            mRxFrame[mRxIdx] = b;
                            ++mRxIdx;
                        } else {
                            // Attempted overrun, resync
                            mRxState = RxState.RX_STATE_SYNC;
                            mRxFrame = new byte[1510];
                            mRxIdx = 0;
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /** Whether the stack still reports a GATT link to the device. */
    private boolean isLinkConnected()
    {
        BluetoothManager m = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return m != null && m.getConnectionState(mDevice, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED;
    }

    /** Release the shared connect permit once, if this instance holds it. */
    private synchronized void releaseConnectPermit()
    {
        if (mHoldsConnectPermit) {
            mHoldsConnectPermit = false;
            mConnectSemaphore.release();
        }
    }

    /** Method to reset the GATT to try to clean up the GATT cache */
    private void refreshGatt(BluetoothGatt gatt)
    {
        try {
            Method localMethod = gatt.getClass().getDeclaredMethod("refresh");
            localMethod.invoke(gatt);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }
    private void searchService(final BluetoothGatt gatt) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                gatt.discoverServices();
            }
        });
    }
    /**
     * Connect to a remote GATT device, the delegate is notified of state changes.
     */
    public void Connect()
    {
        if (mDelegate != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.info("Connect()--didUpdateState Connect:%s mGlobalRef:%s",mDevice.getAddress(),mGlobalRef);
                    mState = BleCommunicationAdaptorState.BLE_COMMUNICATION_ADAPTOR_STATE_CONNECTING;
                    mErrorDescription = "";
                    mDelegate.didUpdateState(mGlobalRef, mState, mErrorDescription);
                    try {
                        // The tryAcquire result records whether the permit is held. After 15 s
                        // the connect goes ahead without holding the permit.
                        if (mConnectSemaphore.tryAcquire(15L, TimeUnit.SECONDS)) {
                            synchronized (BleCommunicationAdaptorImpl.this) {
                                mHoldsConnectPermit = true;
                            }
                        }
                    } catch (InterruptedException e) {

                    }
                    ToastUtil.info("Connect()--准备执行连接....");
                    ConnectGatt();
                }
            });
        }
    }

    /** Delete, cleans up the Gatt and deletes the global reference. */
    public void Delete()
    {
        // Closes the client without a prior disconnect, then releases the global reference.
        if (mBluetoothGatt != null) {
            // Close the gatt
            refreshGatt(mBluetoothGatt);
            mBluetoothGatt.close();
        }
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }
        releaseConnectPermit();
        // Clean up the Global Reference.
        BleBridge.BleCommunicationAdaptor_DeleteGlobalRef(mGlobalRef);
        ToastUtil.info("Delete--Device %s %s--mGlobalRef:%s", mDevice.getAddress(), mDevice.getName(),mGlobalRef);
    }

    /**
     * Disconnect from a remote GATT device, the delegate is notified of state changes.
     */
    public void Disconnect()
    {
        ToastUtil.info("Disconnect=====================this.mBluetoothGatt:%s",(mBluetoothGatt == null));
        Disconnect_(mBluetoothGatt);
    }

    /**
     * Get any error description relating to connection status.
     * @return Error description
     */
    public String GetErrorDescription()
    {
        return mErrorDescription;
    }

    /**
     * Get the BLE communication state
     * @return current state
     */
    public BleCommunicationAdaptorState GetState()
    {
        return mState;
    }

    /**
     * Get a unique identifier for the device corresponding to the current link.
     * @return MAC address
     */
    public String Identity()
    {
        return mDevice.getAddress();
    }

    /**
     * Get the manufacturing data given at construction.
     * @return Manufacturing data, may be null
     */
    public byte[] ManufacturingData()
    {
        return mMd;
    }

    /**
     * Get the device name.
     * @return Device name, may be null
     */
    public String Name()
    {
        return mDevice.getName();
    }

    /**
     * Read from a characteristic on the current link, blocking until the read completes or times out.
     * @param serviceUuid Only used in error messages
     * @param characteristicUuid Android UUID for the inbound characteristic
     * @return Result of read, may be successful read, timed out or error or not connected
     */
    public BleResult Read(String serviceUuid, String characteristicUuid)
    {
        if (mState == BleCommunicationAdaptorState.BLE_COMMUNICATION_ADAPTOR_STATE_CONNECTED) {
            // Map keys are UUID.toString() values, which are lowercase, so the caller's UUID
            // string is lowercased to match them.
            if (mCharacteristics.containsKey(characteristicUuid.toLowerCase())) {
                BluetoothGattCharacteristic c = mCharacteristics.get(characteristicUuid.toLowerCase());
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.readCharacteristic(c);
                } else {
                    ToastUtil.error("BluetoothGatt is null in Read. Device %s %s", mDevice.getAddress(), mDevice.getName());
                }
                try {
                    // If mBluetoothGatt is null, no read is issued and this waits the full 25 s
                    // before returning TIMED_OUT. On success, the value is taken from the
                    // characteristic object the callback filled.
                    boolean status = mReadCharSemaphore.tryAcquire(25L, TimeUnit.SECONDS);
                    if (status && mReadStatus != BluetoothGatt.GATT_SUCCESS) {
                        return new BleResult(BleResult.BleResultEnum.BLE_RESULT_ERROR, "Read for service: "
                        + serviceUuid + " characteristic: " + characteristicUuid + " - status " + mReadStatus);
                    }
                    return status ? new BleResult(BleResult.BleResultEnum.BLE_RESULT_READ_DONE, c.getValue())
                            : new BleResult(BleResult.BleResultEnum.BLE_RESULT_TIMED_OUT);
                } catch (InterruptedException ex) {
                    // Handle this better.
                    return new BleResult(BleResult.BleResultEnum.BLE_RESULT_ERROR, "Read for service: "
                    + serviceUuid + " characteristic: " + characteristicUuid + " - interrupted");
                }
            } else {
                return new BleResult(BleResult.BleResultEnum.BLE_RESULT_CHAR_DISABLED,
                        "Unknown service: " + serviceUuid + " characteristic: " + characteristicUuid);
            }
        } else {
            return new BleResult(BleResult.BleResultEnum.BLE_RESULT_ERROR, "Read - Not connected");
        }
    }

    /**
     * Receive data from the device, this will block until the full length has been received & timeout if not everything is received after the time out.
     * @param length Amount of data
     * @return Result of receive, may be successful receive, timed out or error or not connected
     */
    public BleResult Receive(int length)
    {
        byte[] data = new byte[length];
        int idx = 0;
        // Repeated synchronous reads of RECV fill the buffer. Bytes past the requested length in
        // the final read are dropped. Any other result aborts and returns that result, discarding
        // partial data. A length of 0 returns an empty array without reading.
        while (idx < length) {
            BleResult res = Read(COBLE_SERVICE_UUID.toString(), RECV_UUID.toString());
            switch (res.result) {
                case BLE_RESULT_READ_DONE: {
                    // Put the read data into the dest array
                    int amountToCopy = Math.min(length - idx, res.data.length);
                    System.arraycopy(res.data, 0, data, idx, amountToCopy);
                    idx += amountToCopy;
                    break;
                }

                default:
                    ToastUtil.error("Recv error:%s",res.result);
                    return res;
            }
        }
        ToastUtil.error("Recv :%s", CRC32C.encodeHex(data));
        return new BleResult(BleResult.BleResultEnum.BLE_RESULT_READ_DONE, data);
    }

    /**
     * Receive one frame from the device, this will block until a frame arrives or the wait times out. [V2]
     * @return Result of receive, may be successful receive, timed out or error or not connected
     */
    public BleResult Receive2()
    {
        ToastUtil.info("Device:%s %s Receive2 ThreadID:%s Tid:%s", mDevice.getAddress(), mDevice.getName(), Thread.currentThread().getId(), android.os.Process.myTid());
        if (mState == BleCommunicationAdaptorState.BLE_COMMUNICATION_ADAPTOR_STATE_CONNECTED) {
            try {
                boolean status = mReceiveSemaphore.tryAcquire(10L, TimeUnit.SECONDS);
                if (status) {
                    // The frame is COBS-decoded and the CRC is checked over the decoded bytes,
                    // whose last 4 bytes are the CRC. For example, 14 decoded bytes return 10
                    // bytes of data.
                    byte[] dest = COBS.decode(mRxFrames.poll());
                    if (dest != null && dest.length > 0 && CRC32C.verify(dest)) {
                        // Strip the CRC on return.
                        return new BleResult(BleResult.BleResultEnum.BLE_RESULT_READ_DONE,
                                Arrays.copyOf(dest, dest.length - 4));
                    } else {
                        return new BleResult(BleResult.BleResultEnum.BLE_RESULT_ERROR, "Receive2 - bad received frame");
                    }
                } else {
                    ToastUtil.error("Device:%s %s Receive2 ThreadID:%s Timed out", mDevice.getAddress(), mDevice.getName(), Thread.currentThread().getId());
                    return new BleResult(BleResult.BleResultEnum.BLE_RESULT_TIMED_OUT);
                }
            } catch (InterruptedException ex) {
                // Handle this better.
                return new BleResult(BleResult.BleResultEnum.BLE_RESULT_ERROR, "Receive2 - interrupted");
            }
        } else {
            return new BleResult(BleResult.BleResultEnum.BLE_RESULT_ERROR, "Receive2 - Not connected");
        }
    }

    /**
     * Register Delegate.
     * @param delegate Borrow delegate
     */
    public void RegisterDelegate(BleCommunicationAdaptorDelegate delegate)
    {
        mDelegate = delegate;
    }

    /**
     * Get received signal strength.
     * @return signal strength
     */
    public int Rssi()
    {
        return mRssi;
    }

    /**
     * Send data over a remote endpoint, this will block until all data is sent or the wait times out.
     * @param cmd Command
     * @param data Data to send
     * @return Result of write, may be successful write, timed out or error or not connected
     */
    public BleResult Send(byte cmd, byte[] data)
    {

        ToastUtil.info("发送命令 %X ",cmd,CRC32C.encodeHex(data));
        mTxData = new LinkedList<>();
        int idx = 0;

        // Frame length and control byte, we always send the first packet containing the command
        // even if there is no data.
        int txlen = Math.min(18, data.length);
        byte[] fdata = new byte[txlen + 2];
        // The first frame holds the control byte, the command and up to 18 data bytes. If the data
        // is longer than 18, the length field is written as 0 and the last flag is clear. For
        // example, 30 bytes give a first frame of 18 data bytes (length 0, not last) and one
        // continuation of 12 (last). Empty data still sends a 2-byte frame marked both first and
        // last.
        fdata[0] = SendControlByte(data.length <= 18 ? data.length : 0, true, data.length == txlen);
        fdata[1] = cmd;
        System.arraycopy(data, idx, fdata, 2, txlen);
        mTxData.add(fdata);
        idx += txlen;

        while (idx < data.length) {
            // Continuation frames carry up to 19 data bytes plus the control byte, so every frame
            // is at most 20 bytes. That fits the default MTU of 23 minus the 3-byte ATT header.
            int end = Math.min(idx + 19, data.length);
            int datalen = end - idx;
            fdata = new byte[datalen + 1];
            fdata[0] = SendControlByte(datalen, false, data.length == end);
            System.arraycopy(data, idx, fdata, 1, datalen);
            ToastUtil.info("dest array:%s Index:%d End:%d", CRC32C.encodeHex(fdata), idx, end);
            mTxData.add(fdata);
            idx = end;
        }

        // The state must be TX before the first SendNext. In the idle state SendNext writes
        // nothing and only releases mSendSemaphore, so Send would report success at once.
        mTxState = TxState.TX_STATE_TX;
        // Initiate
        SendNext();

        try {
            boolean status = mSendSemaphore.tryAcquire(5L, TimeUnit.SECONDS);
            return status ? new BleResult(BleResult.BleResultEnum.BLE_RESULT_WRITE_DONE)
                    : new BleResult(BleResult.BleResultEnum.BLE_RESULT_TIMED_OUT);
        } catch (InterruptedException ex) {
            // Handle this better.
            return new BleResult(BleResult.BleResultEnum.BLE_RESULT_ERROR, "Send - interrupted");
        }
    }

    /**
     * Send data over a remote endpoint, this will block until all data is sent and can take some time. [V2]
     * @param data Data to send
     * @return Result of write, may be successful write, timed out or error or not connected
     */
    public BleResult Send2(byte[] data)
    {
        if (mState == BleCommunicationAdaptorState.BLE_COMMUNICATION_ADAPTOR_STATE_CONNECTED) {
            // The limit comes from Send2MTU: 20 * 51 = 1020 bytes when SEND2 is present, otherwise
            // 1,000,000.
            if (data.length > Send2MTU()) {
                return  new BleResult(BleResult.BleResultEnum.BLE_RESULT_ERROR, "Send2 - too long");
            } else {
                // Make sure any receive processor is back in sync idle condition.
                mRxState = RxState.RX_STATE_SYNC;
                mRxFrame = new byte[1510];
                mRxIdx = 0;

                mTxData = new LinkedList<>();
                // Write payload is MTU minus 3: 20 bytes at the default 23, 244 after a successful
                // request for 247.
                int mtx = mMtu - 3;
                // The 4-byte CRC32C is appended and then removed again by Receive2. COBS removes
                // every zero byte, so the zeros at both ends can delimit the frame. Example: 10
                // data bytes plus 4 CRC bytes is 14, COBS adds one overhead byte for inputs under
                // 254 bytes giving 15, and the two delimiters make 17. That is one write at MTU
                // 23.
                byte[] dataWithCrc = CRC32C.concat(data, CRC32C.crc32c_bytes(data));
                byte[] cobsData = COBS.encode(dataWithCrc);
                // Prepend and append null.
                byte[] encData = new byte[cobsData.length + 2];
                Arrays.fill(encData, (byte) 0);
                System.arraycopy(cobsData, 0, encData, 1, cobsData.length);

                // Split into MTU-3 sized frames.
                int idx = 0;
                while (idx < encData.length) {
                    int end = Math.min(idx + mtx, encData.length);
                    mTxData.add(Arrays.copyOfRange(encData, idx, end));
                    idx = end;
                }
                mTxState = TxState.TX_STATE_TX;
                SendNext2();
                try {
                    boolean status = mSendSemaphore.tryAcquire(25L, TimeUnit.SECONDS);
                    return status ? new BleResult(BleResult.BleResultEnum.BLE_RESULT_WRITE_DONE)
                            : new BleResult(BleResult.BleResultEnum.BLE_RESULT_TIMED_OUT);
                } catch (InterruptedException e) {
                    // Handle this better.
                    return new BleResult(BleResult.BleResultEnum.BLE_RESULT_ERROR, "Send - interrupted");
                }
            }
        } else {
            return new BleResult(BleResult.BleResultEnum.BLE_RESULT_ERROR, "Send - Not connected");
        }
    }

    /**
     * Max amount of data which can be transferred at one time with the current link via Send2.
     * @return Max data bytes
     */
    public int Send2MTU()
    {
        final int kTelinkMTU = 1000 * 1000;
        final int kV2MTU = 20 * 51;
        return SupportV2() ? kV2MTU : kTelinkMTU;
    }

    /**
     * Is the connected device capable of handling V2?
     * @return False for definitely not supported (SEND2_UUID is not available), true if it might be supported
     */
    public boolean SupportV2()
    {
        // True only after service discovery found SEND2; before discovery this is false.
        return mCharacteristics.containsKey(SEND2_UUID.toString());
    }

    /**
     * Write to a characteristic on the current link, blocking until the write completes or times out.
     * @param serviceUuid Only used in error messages
     * @param characteristicUuid Android  UUID for the outbound characteristic
     * @param data data to write
     * @return Result of write, may be successful write, timed out or error or not connected
     */
    public BleResult Write(String serviceUuid, String characteristicUuid, byte[] data)
    {
        if (mState == BleCommunicationAdaptorState.BLE_COMMUNICATION_ADAPTOR_STATE_CONNECTED) {
            if (mCharacteristics.containsKey(characteristicUuid.toLowerCase())) {
                BluetoothGattCharacteristic c = mCharacteristics.get(characteristicUuid.toLowerCase());
                // Every write through this method uses no-response. Completion is still signalled
                // by onCharacteristicWrite, which releases mWriteCharSemaphore for any
                // characteristic other than SEND and SEND2.
                c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                c.setValue(data);
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.writeCharacteristic(c);
                } else {
                    ToastUtil.error("BluetoothGatt is null in Write. name:%s addr:%s",mDevice.getName(),mDevice.getAddress());
                }
                try {
                    boolean status = mWriteCharSemaphore.tryAcquire(25L, TimeUnit.SECONDS);
                    return status ? new BleResult(BleResult.BleResultEnum.BLE_RESULT_WRITE_DONE)
                            : new BleResult(BleResult.BleResultEnum.BLE_RESULT_TIMED_OUT);
                } catch (InterruptedException ex) {
                    // Handle this better.
                    return new BleResult(BleResult.BleResultEnum.BLE_RESULT_ERROR, "Write for service: "
                            + serviceUuid + " characteristic: " + characteristicUuid + " - interrupted");
                }
            } else {
                return new BleResult(BleResult.BleResultEnum.BLE_RESULT_CHAR_DISABLED,
                        "Unknown service: " + serviceUuid + " characteristic: " + characteristicUuid);
            }
        } else {
            return new BleResult(BleResult.BleResultEnum.BLE_RESULT_ERROR, "Write - Not connected");
        }
    }

    /**
     * Imp. equals.
     * @param other Other impl
     * @return true, if other impl is equal
     */
    @Override
    public boolean equals(Object other)
    {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BleCommunicationAdaptorImpl)) {
            return false;
        }
        BleCommunicationAdaptorImpl that = (BleCommunicationAdaptorImpl)other;
        // Two adaptors are equal when their device addresses match; hashCode uses the
        // BluetoothDevice's own hash.
        return Identity().equals(that.Identity());
    }

    public long globalRef() {
        return mGlobalRef;
    }

    /**
     * @return Imp specific hash code.
     */
    @Override
    public int hashCode()
    {
        return mDevice.hashCode();
    }

    public boolean isHuaWeiPhone() {
        return TextUtils.equals("HUAWEI", android.os.Build.BRAND.toUpperCase());
    }

}
