/*
 * Keeps the registry of hearing-aid chip profiles, together with the SDK handles used to reach
 * them, as a single process-wide instance. Two concurrent maps hold the shared state: sideModelMap
 * maps a left/right side to a Bluetooth address, and addressModelMap maps that address to its
 * ChipProfileModel, so a lookup by side goes side, then address, then model. Devices are
 * registered with addHearingAid, connected and disconnected through the model's communication
 * adaptor, and unregistered with removeHearingAid. initialiseConfiguration sets the
 * ProductManager, initialisationAppLib loads the library, and deInit tears both down. ArkException
 * failures are reported to crash reporting and logged instead of being thrown.
 */
package cn.sellavia.app.android.ha;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import app.bluetooth.BluetoothHelper;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.CommonTipDialog;
import cn.sellavia.app.android.ha.util.SDKEventManager;
import cn.sellavia.app.android.ui.tab.TabActivity;

import com.quarivik.ArkException;
import com.quarivik.Library;
import com.quarivik.ProductManager;
import com.quarivik.WirelessCommunicationAdaptorStateType;
import ca.soldator.androidble.BleManagerImpl;
import com.briravio.guoguo.babylib.utils.eventbus.EventBusHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.tencent.bugly.crashreport.CrashReport;

import app.resources.util.ResUtil;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Suppresses the lint warning for Bluetooth calls such as device.getName() that appear without a
 * visible permission check.
 */
@SuppressLint("MissingPermission")
public class ChipConfiguration {

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialisation guarantees this happens exactly once across threads.
     */
    private static class ChipConfigurationHolder {

        private static final ChipConfiguration instance = new ChipConfiguration();
    }


    public static ChipConfiguration getInstance() {
        return ChipConfigurationHolder.instance;
    }


    /**
     * 映射 side和address
     */
    private final ConcurrentHashMap<ChipProfileModel.Side, String> sideModelMap = new ConcurrentHashMap<>();
    /**
     * Keyed by address. Entries leave only through removeHearingAid, so when a side is pointed at
     * a new address, the model for the old address stays here.
     */
    private final ConcurrentHashMap<String, ChipProfileModel> addressModelMap = new ConcurrentHashMap<>();
    private ProductManager productManager;
    /**
     * Set by initialisationAppLib; once it is set, later calls keep this first library.
     */
    private Library ezairoLib;


    /**
     * Needs TabActivity.instance to host the dialog and does nothing without it. Confirming the
     * dialog shuts down the Bluetooth service and posts event code 2.
     */
    private void showPhoneUnSupportError() {
        if (null == TabActivity.instance) return;
        CommonTipDialog dialog = new CommonTipDialog(TabActivity.instance, new CommonTipDialog.IKnowListener() {
            @Override
            public void clickIKnow() {
                BluetoothHelper.shutdownService();
                EventBusHelper.registerBus(new MdlEventBus(2));
            }
        });

        dialog.show();
        dialog.setTitleText(ResUtil.getString(R.string.phone_unsupport));
        dialog.setMessageText(ResUtil.getString(R.string.phone_unsupport_msg));
    }

    /** 添加左耳/右耳耳机 */
    public void addHearingAid(BluetoothDevice device, boolean bool) {

        ToastUtil.info("==========addHearingAid：%s %s", device.getAddress(), device.getName());

        // A device whose side cannot be resolved is not registered at all; a null device throws at
        // the earlier getAddress call.
        ChipProfileModel.Side side = BluetoothHelper.sideOfDevice(device);
        if (null == side) return;
        ChipProfileModel chipProfileModel = new ChipProfileModel(side, device.getAddress(), device.getName(),
                bool);

        // Both maps are overwritten, so adding the same side again stores a freshly built model
        // for that address.
        sideModelMap.put(side, device.getAddress());
        addressModelMap.put(device.getAddress(), chipProfileModel);
        ToastUtil.info("==========addHearingAid所有 sideModelMap:%s addressModelMap:%s", sideModelMap.toString(),
                addressModelMap.toString());
    }

    /**
     * Expects a registered descriptor. If none is registered for the side, no connect is tried.
     */
    public void connectHA(ChipProfileModel.Side side) {
        try {
            ChipProfileModel descriptor = this.getDescriptor(side);
            if (null == descriptor) return;
            // An ArkException from connect is reported and logged, not rethrown, so the caller
            // gets no failure signal from this method.
            descriptor.communicationAdaptor.connect();
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            ToastUtil.error("connectHA--ArkException:%s", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless initialiseConfiguration got as far as setting productManager. The
     * library is closed only inside that check, so a library loaded without BLE init stays open.
     */
    public void deInit() {
        if (productManager != null) {
            BleManagerImpl.DeInit();
            if (ezairoLib != null) {
                ezairoLib.close();
            }
        }
    }

    public void disconnectHA(ChipProfileModel.Side side) {
        try {
            ChipProfileModel descriptor = this.getDescriptor(side);
            if (descriptor != null) {
                ToastUtil.info("要断开哪个：%s", descriptor.toString());
                descriptor.communicationAdaptor.disconnect();
            }
            else {
                // When no model is registered, no disconnect is attempted; a crash report is
                // posted instead and event 249 is sent carrying the side.
                CrashReport.postCatchedException(new Exception(StringUtil.format("想断开[%s]，但是对象不存在", side)));
                EventBusHelper.registerBus(new MdlEventBus(249, side));
            }
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            ToastUtil.error("disconnectHA--ArkException:%s", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Two-step lookup, from side to address and then from address to model; a miss at either step
     * returns null. A null key makes ConcurrentHashMap.containsKey throw NullPointerException,
     * which is caught here and also yields null.
     */
    public ChipProfileModel getDescriptor(ChipProfileModel.Side side) {
        try {
            if (sideModelMap.containsKey(side)) {
                String address = sideModelMap.get(side);
                if (addressModelMap.containsKey(address)) {
                    return addressModelMap.get(address);
                }
            }
        }
        catch (NullPointerException e) {
            ToastUtil.error("getDescriptor--ArkException:%s", e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    public Library getEzairoLib() {
        return ezairoLib;
    }

    public ProductManager getProductManager() {
        return productManager;
    }

    /**
     * Runs only once: after the first load, later calls return at once, even with a different
     * path. getLibrary is read after extractLib has run with this context and path.
     */
    public void initialisationAppLib(Context context, String path) {
        if (ezairoLib != null) return;
        SDKSUtils sdksUtils = SDKSUtils.instance();
        sdksUtils.extractLib(context, path);
        ezairoLib = sdksUtils.getLibrary();
    }

    /** 初始化 */
    public void initialiseConfiguration(Context context) {
        try {
            //初始化BLE protocol
            BleManagerImpl.Init(context);
            // Reached only if BleManagerImpl.Init returned. If it throws, productManager stays null
            // and deInit does nothing.
            productManager = ProductManager.getInstance();
            // The shared ProductManager is handed to SDKEventManager before execute is called on
            // it.
            SDKEventManager.instance().setProductManager(productManager);
            SDKEventManager.instance().execute();
        } catch (UnsatisfiedLinkError e) {
            // A missing native library surfaces as UnsatisfiedLinkError; the phone is then treated
            // as unsupported and the error dialog is shown.
            CrashReport.postCatchedException(e);
            e.printStackTrace();
            showPhoneUnSupportError();
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            ToastUtil.error("firstTimeInitialisation2:%s", e.getMessage());
        }
    }

    /** 耳机索引值不为空，且连接状态为TRUE */
    public boolean isHAAvailable(ChipProfileModel.Side side) {

        ToastUtil.info("isHAAvailable side:%s isConnected:%s", side, (getDescriptor(side) != null ? getDescriptor(side).isConnected : "空false"));

        // isHANotNull runs first, so isConnected is read only when a model exists; the model is
        // looked up again for that read.
        return isHANotNull(side) && getDescriptor(side).isConnected;
    }

    /**
     * Performs the same log and check as isHAAvailable(Side).
     */
    public boolean isHAAvailableAnd(ChipProfileModel.Side side) {

        ToastUtil.info("isHAAvailable side:%s isConnected:%s", side, (getDescriptor(side) != null ? getDescriptor(side).isConnected : "空false"));

        return isHANotNull(side) && getDescriptor(side).isConnected;
    }

    public boolean isHANotNull(ChipProfileModel.Side side) {
        return getDescriptor(side) != null;
    }


    /** 不刷新实例 只刷新address可能更新了 */
    public void refreshHearingAid(BluetoothDevice device) {

        ToastUtil.info("==========refreshHearingAid：%s %s", device.getAddress(), device.getName());

        ChipProfileModel.Side side = BluetoothHelper.sideOfDevice(device);
        if (null == side) return;

        // Only the side-to-address entry changes. If the new address has no model in
        // addressModelMap, getDescriptor(side) returns null until addHearingAid registers one.
        sideModelMap.put(side, device.getAddress());

        ToastUtil.info("==========refreshHearingAid所有 sideModelMap:%s addressModelMap:%s", sideModelMap.toString(),
                addressModelMap.toString());
    }

    public void removeHearingAid(String address) {
        ToastUtil.info("removeHearingAid：%s", address);
        ChipProfileModel profileModel = getDescriptor(address);

        if (null == profileModel) return;
        // disconnectHA below looks the model up again through the maps, so the disconnect must run
        // before the entries are removed.
        profileModel.cleanup();

        // connectionStatus holds an ordinal of WirelessCommunicationAdaptorStateType; only the
        // connecting and connected states trigger a disconnect.
        if (profileModel.connectionStatus == WirelessCommunicationAdaptorStateType.kConnecting.ordinal()
                || profileModel.connectionStatus == WirelessCommunicationAdaptorStateType.kConnected.ordinal()
        ) {
            disconnectHA(address);
        }

        // Entries are removed using the model's stored side and address, not the method argument.
        sideModelMap.remove(profileModel.side);
        addressModelMap.remove(profileModel.address);
    }

    public boolean isHANotNull(String address) {
        return getDescriptor(address) != null;
    }

    /** 耳机索引值不为空，且连接状态为TRUE */
    public boolean isHAAvailable(String address) {
        // Performs the same null-then-connected check as the side overload, keyed by address.
        return isHANotNull(address) && getDescriptor(address).isConnected;
    }

    public void connectHA(String address) {
        try {
            ChipProfileModel descriptor = this.getDescriptor(address);

            // A missing model or missing adaptor triggers event 250 carrying the address plus a
            // crash report, and no connect is tried.
            if (null == descriptor || null == descriptor.communicationAdaptor) {
                EventBusHelper.registerBus(new MdlEventBus(250, address));
                CrashReport.postCatchedException(new Exception("connectHA连接时出现了诡异的异常，空了:" + address));
                return;
            }

            ToastUtil.info("=============getDescriptor(address).communicationAdaptor:%s", descriptor.communicationAdaptor.toString());
            descriptor.communicationAdaptor.connect();
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            ToastUtil.error("connectHA--ArkException:%s", e.getMessage());
            e.printStackTrace();
        }
    }

    public ChipProfileModel getDescriptor(String address) {
        try {
            // A null address makes containsKey throw NullPointerException; it is caught here and
            // null is returned.
            if (addressModelMap.containsKey(address)) return addressModelMap.get(address);
        }
        catch (NullPointerException e) {
            ToastUtil.error("getDescriptor--ArkException:%s", e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Follows the same cleanup, conditional disconnect and map removal sequence as
     * removeHearingAid(String), starting from the side.
     */
    public void removeHearingAid(ChipProfileModel.Side side) {
        ToastUtil.info("removeHearingAid：%s", side);
        ChipProfileModel profileModel = getDescriptor(side);

        if (null == profileModel) return;
        profileModel.cleanup();

        if (profileModel.connectionStatus == WirelessCommunicationAdaptorStateType.kConnecting.ordinal()
                || profileModel.connectionStatus == WirelessCommunicationAdaptorStateType.kConnected.ordinal()
        ) {
            disconnectHA(side);
        }

        sideModelMap.remove(profileModel.side);
        addressModelMap.remove(profileModel.address);
    }

    public void disconnectHA(String address) {
        try {
            ChipProfileModel descriptor = this.getDescriptor(address);
            if (descriptor != null) {
                ToastUtil.info("要断开哪个：%s", descriptor.toString());
                descriptor.communicationAdaptor.disconnect();
            }
            else {
                // With no model registered, the side is derived from the address alone. If the
                // side is known, event 249 is sent with it; otherwise only a crash report is
                // posted.
                ChipProfileModel.Side side = BluetoothHelper.sideOfAddress(address);
                if (null == side) {
                    CrashReport.postCatchedException(new Exception(StringUtil.format("想断开[%s]，不知道是左还是右", address)));
                }
                else {
                    EventBusHelper.registerBus(new MdlEventBus(249, side));
                }
            }
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            ToastUtil.error("disconnectHA--ArkException:%s", e.getMessage());
            e.printStackTrace();
        }
    }
}
