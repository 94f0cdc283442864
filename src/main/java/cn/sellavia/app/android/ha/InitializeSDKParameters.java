/*
 * Runs one SDK operation for the device on one side as an AsyncTask, chosen by a command code from
 * 0 to 5. The constructor takes that side's communication adaptor and product from the
 * ChipConfiguration singleton. doInBackground starts the matching begin call and polls it until it
 * finishes, publishing progress as it goes. onPostExecute completes the call, and after detect,
 * initialize and the current-memory read it starts the next task. A detect command therefore
 * drives the chain detect, library check, initialize, read current memory, read system memory,
 * with titles, progress and results posted as numbered MdlEventBus events.
 */
package cn.sellavia.app.android.ha;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.bluetooth.BluetoothHelper;
import app.device.PreferenceStore;
import app.labels.SideLabels;
import app.resources.util.AnalyticsUtil;
import app.resources.util.ResUtil;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.service.BaseChipService;
import cn.sellavia.app.android.ui.MyApp;

import com.quarivik.ArkException;
import com.quarivik.AsyncResult;
import com.quarivik.CommunicationAdaptor;
import com.quarivik.DeviceInfo;
import com.quarivik.Library;
import com.quarivik.ParameterSpace;
import com.quarivik.Product;
import com.quarivik.ProductManager;
import com.briravio.guoguo.babylib.utils.eventbus.EventBusHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * No input and no result value: the outcome travels through the res field and event bus posts, and
 * progress is the SDK's integer progress value.
 */
public class InitializeSDKParameters extends AsyncTask<Void, Integer, Void> {


    public final static int DETECT_DEVICE = 0; //检测设备信息
    public final static int INITIALIZE_DEVICE = 1;   //初始化设备
    public final static int READ_DEVICE_CURRENT_MEMORY = 2; //读取设备内存
    public final static int READ_DEVICE_SYSTEM_MEMORY = 3;
    public final static int WRITE_TO_DEVICE_CURRENT_MEMORY = 4;
    public final static int WRITE_TO_DEVICE_SYSTEM_MEMORY = 5;

    private ChipConfiguration chipConfiguration;
    private ChipProfileModel.Side side;
    private Product product;
    private CommunicationAdaptor communicationAdaptor;
    /**
     * Handle of the running begin call, set in doInBackground and read in onPostExecute; null
     * there means the begin call threw an ArkException.
     */
    AsyncResult res;
    /**
     * Filled by endDetectDevice in onPostExecute and read again by the reflection logging helpers
     * that handleDetectDevice calls.
     */
    DeviceInfo deviceInfo;
    private int command = 0; //0 读取设备信息 1 初始化设备 2 读取设备当前内存 3 读取设备系统内存 4 设备当前内存写入设备 5 设备系统内存写入设备
    private boolean isBusy = false;

    /**
     * The side's descriptor must already exist in ChipConfiguration, because its fields are read
     * here without a null check.
     */
    public InitializeSDKParameters(ChipProfileModel.Side side, int command) {
        this.side = side;
        this.command = command;
        chipConfiguration = ChipConfiguration.getInstance();
        communicationAdaptor = chipConfiguration.getDescriptor(this.side).communicationAdaptor;
        product = chipConfiguration.getDescriptor(this.side).product;
    }

    public int getCommand() {
        return command;
    }

    public ChipProfileModel.Side getSide() {
        return side;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The unknown-state text stays as the title when the command is outside 0 to 5.
        String title = ResUtil.getString(R.string.unknown_state);
        switch (command) {
            case DETECT_DEVICE:
                title = ResUtil.getString(R.string.start_detect_device);
                break;
            case INITIALIZE_DEVICE:
                title = ResUtil.getString(R.string.initializing_device);

                break;
            case READ_DEVICE_CURRENT_MEMORY:
                title = ResUtil.getString(R.string.reading_device_current_memory);

                break;
            case READ_DEVICE_SYSTEM_MEMORY:
                title = ResUtil.getString(R.string.reading_device_system_memory);

                break;
            case WRITE_TO_DEVICE_CURRENT_MEMORY:
                title = ResUtil.getString(R.string.writing_device_current_memory);

                break;
            case WRITE_TO_DEVICE_SYSTEM_MEMORY:
                title = ResUtil.getString(R.string.writing_device_system_memory);
                break;
        }
        // The same title is recorded for analytics, logged, and posted as event 241 before the
        // background work starts.
        AnalyticsUtil.record(title);
        ToastUtil.logDebug("[%s]onPreExecute--%s", side, title);
        MdlEventBus entityEventBus = new MdlEventBus(241, title);
        EventBusHelper.registerBus(entityEventBus);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Picks the current-memory ParameterSpace by offset into the enum: with currentMemory 0
        // the index is 4, the fifth constant; with currentMemory 2 it is 6, the seventh. Only the
        // two current-memory commands use it.
        int index = chipConfiguration.getDescriptor(this.side).currentMemory + 4;
        try {
            switch (command) {
                case DETECT_DEVICE:
                    res = communicationAdaptor.beginDetectDevice();
                    break;
                case INITIALIZE_DEVICE:
                    res = product.beginInitializeDevice(communicationAdaptor);
                    break;
                case READ_DEVICE_CURRENT_MEMORY:
                    res = product.beginReadParameters(ParameterSpace.values()[index]);
                    break;
                case READ_DEVICE_SYSTEM_MEMORY:
                    res = product.beginReadParameters(ParameterSpace.kSystemNvmMemory);
                    break;
                case WRITE_TO_DEVICE_CURRENT_MEMORY:
                    res = product.beginWriteParameters(ParameterSpace.values()[index]);
                    break;
                case WRITE_TO_DEVICE_SYSTEM_MEMORY:
                    res = product.beginWriteParameters(ParameterSpace.kSystemNvmMemory);
                    break;
            }
            // Polls the SDK with no pause between checks and sends each progress value to
            // onProgressUpdate on the main thread, so this pool thread stays occupied until the
            // SDK reports completion.
            isBusy = true;
            while (!res.isIsFinished()) {
                publishProgress(res.getProgressValue());
            }
        } catch (ArkException ex) {
            // A failing begin call is reported and logged, and the result is cleared. The task
            // still returns normally, so onPostExecute runs but ends a read chain here.
            res = null;
            CrashReport.postCatchedException(ex);
            ToastUtil.logError("InitializeSDKParameters--doInBackground--ArkException:%s", ex.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // If the side has no descriptor when the task finishes, nothing is completed or posted.
        ChipProfileModel sideModel = chipConfiguration.getDescriptor(this.side);
        if (sideModel == null) return;
        // A failed begin ends the read chain; writes still post 244/245 so write queues move on.
        if (res == null && command < WRITE_TO_DEVICE_CURRENT_MEMORY) return;
        String title = ResUtil.getString(R.string.unknown_state);
        try {
            switch (command) {
                case DETECT_DEVICE:
                    // Ends detection and hands the DeviceInfo to handleDetectDevice, which decides
                    // whether the chain goes on to an initialize task.
                    deviceInfo = communicationAdaptor.endDetectDevice(res);
                    title = ResUtil.getString(R.string.end_detect_device);
                    handleDetectDevice(sideModel, deviceInfo);
                    break;
                case INITIALIZE_DEVICE:
                    // endInitializeDevice runs as an argument of the log call, so Java evaluates
                    // it even when log output is disabled; the chain then moves on to reading
                    // current memory.
                    ToastUtil.logDebug("初始化endInitializeDevice结果:%s", product.endInitializeDevice(res));
                    title = ResUtil.getString(R.string.originalize_device_finished);
                    InitializeSDKParameters task = new InitializeSDKParameters(this.side, READ_DEVICE_CURRENT_MEMORY);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case READ_DEVICE_CURRENT_MEMORY:
                    title = ResUtil.getString(R.string.read_device_current_memory_finished);
                    //读取设备当前内存后，默认读取系统内存
                    isBusy = false;
                    // The side is marked configured already after the current-memory read, and the
                    // system-memory read is then chained.
                    sideModel.isConfigured = true;
                    InitializeSDKParameters task1 = new InitializeSDKParameters(this.side, READ_DEVICE_SYSTEM_MEMORY);
                    task1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case READ_DEVICE_SYSTEM_MEMORY:
                    title = ResUtil.getString(R.string.read_device_system_memory_finished);
                    isBusy = false;
                    sideModel.isConfigured = true;
                    // After both reads, crossover frequencies are derived from the loaded
                    // parameters. Event 243 carries the address and event 234 the Bluetooth device
                    // from the chip service, and the chain ends here.
                    // BaseChipService.serviceInstance must be set at this point.
                    sideModel.initCrossoverFrequency();
                    EventBusHelper.registerBus(new MdlEventBus(243, sideModel.address));
                    EventBusHelper.registerBus(new MdlEventBus(234, BaseChipService.serviceInstance.getBluetoothDevice(sideModel.address)));

                    break;
                case WRITE_TO_DEVICE_CURRENT_MEMORY:
                    title = ResUtil.getString(R.string.write_device_current_memory_finished);
                    isBusy = false;
                    // Writes end the chain with no end call on res; event 244 or 245 carries the
                    // side model.
                    EventBusHelper.registerBus(new MdlEventBus(244, sideModel));
                    break;
                case WRITE_TO_DEVICE_SYSTEM_MEMORY:
                    title = ResUtil.getString(R.string.write_device_system_memory_finished);
                    isBusy = false;
                    EventBusHelper.registerBus(new MdlEventBus(245, sideModel));
                    break;
            }
            // The finish title reaches analytics and the log only when the end calls succeeded; an
            // ArkException skips both.
            AnalyticsUtil.record(title);
            ToastUtil.logDebug("onPostExecute--%s", title);

        } catch (
                ArkException ex) {
            CrashReport.postCatchedException(ex);
            ToastUtil.logError("InitializeSDKParameters--onPostExecute--ArkException:%s", ex.getMessage());
        }

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Only values[0] is forwarded as event 242, since doInBackground publishes one value per
        // call.
        EventBusHelper.registerBus(new MdlEventBus(242, values[0]));
    }

    /**
     * Checks the detected device against the loaded library, then either chains initialization or
     * stops after posting an event. With no library loaded yet, it picks a library file from the
     * library ID and loads it. With one loaded, it compares this device with the other side or
     * with that library. It runs on the main thread from onPostExecute, so its sleeps block that
     * thread.
     */
    private void handleDetectDevice(ChipProfileModel sideModel, DeviceInfo deviceInfo) {
        try {
            if (BluetoothHelper.isServiceNull()) {
                return;
            }
            if (deviceInfo == null) return;
            // Firmware version and library ID are saved on the side model before any check, so a
            // later detection on the other side can compare against this firmwareID.
            sideModel.firmwareVersion = deviceInfo.getFirmwareVersion();
            sideModel.firmwareID = deviceInfo.getLibraryId();

            logDeviceInfo();

            // Writes the detected product ID when it differs from the side model's productID or
            // from the stored value; only when it matches both is nothing written.
            if (deviceInfo.getProductId() != sideModel.productID
                    || deviceInfo.getProductId() != PreferenceStore.getInt("_PRODUCT_INDEX")) {
                PreferenceStore.putInt("_PRODUCT_INDEX", deviceInfo.getProductId());
            }
            Library ezairoLib = chipConfiguration.getEzairoLib();
            if (ezairoLib == null) {
                String lib;
                // For this one library ID combined with product ID 1, a fixed library file name is
                // used; every other case looks the ID up in ChipConstant.LIBRARY_DICT.
                if (deviceInfo.getLibraryId() == 701109170) {
                    if (deviceInfo.getProductId() == 1) {
                        lib = "Dion_1_11_1440.library";
                    } else {
                        lib = ChipConstant.LIBRARY_DICT.get(deviceInfo.getLibraryId());
                    }
                } else {
                    lib = ChipConstant.LIBRARY_DICT.get(deviceInfo.getLibraryId());
                }
                // No library for the ID: show a toast, post event 254 with address, name, side and
                // IDs, reselect the chip if the side is still connected, and stop without
                // initializing.
                if (TextUtils.isEmpty(lib)) {
                    ToastUtil.showToast(R.string.unknown_state);
                    MdlEventBus mdlEventBus = new MdlEventBus(254,
                            StringUtil.format("读到设备[%s]的设备ID %s:%X [%s]，没匹配到固件",
                                    sideModel.address + "<>" + sideModel.name, SideLabels.getSideLabel(this.side), deviceInfo.getLibraryId(), deviceInfo.getFirmwareVersion()));
                    EventBusHelper.registerBus(mdlEventBus);
                    if (BluetoothHelper.isSideConnected(this.side)) {
                        BluetoothHelper.selectChip(this.side);
                    }
                    return;
                }
                ToastUtil.logDebug("deviceInfo.getLibraryId():%s %d %X===============匹配的库：%s", side, deviceInfo.getLibraryId(), deviceInfo.getLibraryId(), lib);
                // Loads the chosen library through ChipConfiguration, then falls through to
                // parameter setup and initialization below.
                chipConfiguration.initialisationAppLib(MyApp.instance.getApplicationContext(), lib);
            } else {
                ToastUtil.logDebug("已经初始化过了，也就是说这是第二个连接的设备 当前:%s 当前固件id:0X%X 已初始化的lib，固件ID:0X%X", side, deviceInfo.getLibraryId(), ezairoLib.getLibraryId());
                //取另一侧的设备
                ChipProfileModel.Side lastSide = side == ChipProfileModel.Side.Left ? ChipProfileModel.Side.Right : ChipProfileModel.Side.Left;
                ChipProfileModel lastSideModel = chipConfiguration.getDescriptor(lastSide);
                // When the other side is available and its firmware ID equals the loaded library's
                // ID, the two devices are compared with each other. Otherwise this device is
                // compared with the loaded library directly.
                if (chipConfiguration.isHAAvailable(lastSide) && lastSideModel != null && ezairoLib.getLibraryId() == lastSideModel.firmwareID) {
                    //名称前6位不同，视为两个不同的设备
                    if (sideModel.name.length() > 6 && lastSideModel.name.length() > 6) {
                        if (!TextUtils.equals(sideModel.name.substring(0, 6), lastSideModel.name.substring(0, 6))) {
                            MdlEventBus mdlEventBus = new MdlEventBus(255,
                                    StringUtil.format("两个设备的名称\n%s:%s\n%s:%s", SideLabels.getSideLabel(lastSide), lastSideModel.name, SideLabels.getSideLabel(this.side), sideModel.name));
                            EventBusHelper.registerBus(mdlEventBus);
                            BluetoothHelper.selectChip(this.side);
                            return;
                        }
                    }
                    ToastUtil.logDebug("============lastSideModel.firmwareID:%s %d deviceInfo.getLibraryId():%d", lastSide, lastSideModel.firmwareID, deviceInfo.getLibraryId());
                    //两个设备的库文件ID不一样
                    if (lastSideModel.firmwareID != deviceInfo.getLibraryId()) {
                        MdlEventBus mdlEventBus = new MdlEventBus(253,
                                StringUtil.format("两个设备的固件ID %s:%X %s:%X", SideLabels.getSideLabel(this.side), deviceInfo.getLibraryId(), SideLabels.getSideLabel(lastSide), lastSideModel.firmwareID));
                        EventBusHelper.registerBus(mdlEventBus);
                        BluetoothHelper.selectChip(this.side);
                        return;
                    }
                } else {
                    // A device whose library ID differs from the loaded library is marked
                    // unconfigured. The chip on each connected side is started, with a 220 ms
                    // pause after each, then the device is removed from the configuration and
                    // event 246 posts its address.
                    if (ezairoLib.getLibraryId() != deviceInfo.getLibraryId()) {
                        if (BluetoothHelper.isServiceNull()) return;
                        sideModel.isConfigured = false;
                        if (BluetoothHelper.isLeftConnected()) {
                            BluetoothHelper.startLeftChip();
                            StringUtil.sleep(220L);
                        }
                        if (BluetoothHelper.isRightConnected()) {
                            BluetoothHelper.startRightChip();
                            StringUtil.sleep(220L);
                        }

                        chipConfiguration.removeHearingAid(sideModel.address);
                        EventBusHelper.registerBus(new MdlEventBus(246, sideModel.address));
                        return;
                    }
                }
            }
            // Pauses of 100 ms and 200 ms surround initParameters before the initialize task is
            // started.
            StringUtil.sleep(100L);
            sideModel.initParameters();
            StringUtil.sleep(200L);
            ToastUtil.logError("%s链接成功，检查LibraryId  设备:【%d %x】;受话器版本 app当前:%s 设备:%s 相同吗？:%s",
                    sideModel.name,
                    deviceInfo.getLibraryId(),
                    deviceInfo.getLibraryId(),
                    sideModel.productID,
                    deviceInfo.getProductId(),
                    deviceInfo.getProductId() == sideModel.productID);

            logLibAndDevice();
            //继续初始化设备
            InitializeSDKParameters task = new InitializeSDKParameters(this.side, INITIALIZE_DEVICE);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (ArkException ex) {
            CrashReport.postCatchedException(ex);
            ex.printStackTrace();
        }

    }

    /**
     * 记录芯片的包含的属性列表
     */
    private void logDeviceInfo() {
        // Uses reflection to log every public, argument-free getter of deviceInfo that returns int
        // or String. The first exception is reported to the crash reporter and ends the dump
        // early. deviceInfo is non-null here, because handleDetectDevice returns before this call
        // when it is null.
        if (ToastUtil.isLogDisabled()) return;
        ToastUtil.logError("------------------deviceInfo 开始--------------------");

        try {
            // The result is unused; an ArkException from this call skips the whole dump.
            deviceInfo.getLibraryId();
            Class clzz = deviceInfo.getClass();
            Method[] methods = clzz.getMethods();
            ToastUtil.logDebug("deviceInfo：");

            for (Method method : methods) {
                method.setAccessible(true);
                if (method.getName().startsWith("get")) {
                    if (method.getParameterTypes().length <= 0) {
                        if (method.getReturnType() == int.class || method.getReturnType() == String.class) {
                            Object value = method.invoke(deviceInfo);
                            ToastUtil.logDebug("方法名:%s \t\t\t返回值:%s", method.getName(), value);
                        }
                    }

                }
            }

            ToastUtil.logDebug("\n");

        } catch (IllegalAccessException e) {
            CrashReport.postCatchedException(e);
        } catch (InvocationTargetException e) {
            CrashReport.postCatchedException(e);
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
        }
        ToastUtil.logError("------------------deviceInfo 结束--------------------");

    }

    /**
     * 记录芯片的包含的属性列表
     */
    private void logLibAndDevice() {
        // Uses the same reflection dump for the ProductManager and then the loaded Library.
        if (ToastUtil.isLogDisabled()) return;
        ToastUtil.logError("------------------deviceInfo lib开始--------------------");

        try {
            deviceInfo.getLibraryId();
            Library ezairoLib = chipConfiguration.getEzairoLib();
            // Returning inside the try also skips the end marker log line.
            if (ezairoLib == null) return;
            ProductManager productManagerMS = chipConfiguration.getProductManager();
            Method[] methods = productManagerMS.getClass().getMethods();
            ToastUtil.logDebug("\n productManagerMS：");
            for (Method method : methods) {
                method.setAccessible(true);
                if (method.getName().startsWith("get")) {
                    if (method.getParameterTypes().length <= 0) {
                        if (method.getReturnType() == int.class || method.getReturnType() == String.class) {
                            Object value = method.invoke(productManagerMS);
                            ToastUtil.logDebug("方法名:%s \t\t\t返回值:%s", method.getName(), value);
                        }
                    }

                }
            }

            //LibraryMS 内容
            methods = ezairoLib.getClass().getMethods();
            ToastUtil.logDebug("\n LibraryMS：");
            for (Method method : methods) {
                method.setAccessible(true);
                if (method.getName().startsWith("get")) {
                    if (method.getParameterTypes().length <= 0) {
                        if (method.getReturnType() == int.class || method.getReturnType() == String.class) {
                            Object value = method.invoke(ezairoLib);
                            ToastUtil.logDebug("方法名:%s \t\t\t返回值:%s", method.getName(), value);
                        }
                    }
                }
            }
            ToastUtil.logDebug("\n");

        } catch (IllegalAccessException e) {
            CrashReport.postCatchedException(e);
        } catch (InvocationTargetException e) {
            CrashReport.postCatchedException(e);
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
        }
        ToastUtil.logError("------------------deviceInfo lib结束--------------------");

    }
}
