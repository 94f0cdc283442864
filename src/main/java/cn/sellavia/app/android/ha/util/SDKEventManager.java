/*
 * Runs a background loop that takes events from the vendor SDK's EventHandler and turns them into
 * event-bus messages and state changes on BaseChipService.serviceInstance. setProductManager must
 * store the handler before execute starts the loop, because the loop reads the static field. Each
 * event carries JSON with an "Event" array: the first object holds the DeviceID, and the second
 * holds values such as ConnectionState. Scan events are filtered by address, name prefix and
 * preferred side. Connection and activation events cancel the timeout messages that ChipService
 * posted on MainHandler, so the SDK's answer takes precedence over the delayed fallback.
 */
package cn.sellavia.app.android.ha.util;

import android.os.AsyncTask;

import app.bluetooth.BluetoothHelper;
import app.resources.util.MainHandler;
import app.resources.util.ResUtil;
import app.resources.util.ToastUtil;
import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.MdlScanNewDevice;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.service.BaseChipService;

import com.quarivik.ArkException;
import com.quarivik.Event;
import com.quarivik.EventHandler;
import com.quarivik.EventType;
import com.quarivik.ProductManager;
import com.quarivik.WirelessCommunicationAdaptorStateType;
import com.briravio.guoguo.babylib.utils.eventbus.EventBusHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKEventManager {
    private static final String TAG = SDKEventManager.class.getCanonicalName();

    /**
     * Indexes into the "Event" array: the first object names the device, and the second carries
     * the event's value.
     */
    private static final int OBJ_ONE = 0;
    private static final int OBJ_TWO = 1;

    /**
     * Positions of name, address, RSSI and manufacturing data in a kScanEvent array, read by
     * parseJsonData.
     */
    private static final int DEVICE_NAME_SCAN = 0;
    private static final int DEVICE_MAC_SCAN = 1;
    private static final int DEVICE_RSSI_SCAN = 2;
    private static final int MANUFACTURING_DATA_SCAN = 3;
    private static final int DEVICE_MAC = 0;

    /**
     * Static, so every caller of instance() and every loop started by execute share the handler
     * last set by setProductManager.
     */
    private static EventHandler eventHandler;
    /**
     * The kScanEvent branch reports only addresses not in this set. CopyOnWriteArraySet lets the
     * event thread read it without locking.
     */
    protected static Set<String> scanDeviceMacAddress = new CopyOnWriteArraySet<>();


    /**
     * Class initialisation of the holder creates the single instance once, on the first call to
     * instance().
     */
    private static class SDKEventManagerHolder {
        private static final SDKEventManager sdkEventManager = new SDKEventManager();
    }

    public static SDKEventManager instance() {
        return SDKEventManagerHolder.sdkEventManager;
    }


    /**
     * 监听事件
     */
    public void execute() {
        // Loops until BluetoothHelper reports no service or an ArkException is thrown; a
        // JSONException skips only the current event. After that, nothing is handled until execute
        // is called again.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // An ArkException thrown here ends the loop through the second catch.
                        Event event = eventHandler.getEvent();
                        EventType eventType = event.getType();
                        ToastUtil.debug( "SDKEventManager[runnable:%s]--event.getType().name():%s event.getData():%s", this.toString(), event.getType().name(), event.getData());
                        // Every event is parsed before the service check. An event without an
                        // "Event" array holding at least one object is skipped.
                        JSONObject e = new JSONObject(event.getData());
                        JSONArray array = e.getJSONArray("Event");
                        JSONObject jsonObject = array.getJSONObject(OBJ_ONE);

                        // The event that was already taken and parsed is dropped when the loop
                        // stops here.
                        if (BluetoothHelper.isServiceNull()){
                            break;
                        }
                        switch (eventType) {
                            case kScanEvent:
                                MdlScanNewDevice device = parseJsonData(event.getData());
                                // A device passes only if its address is unseen and its name
                                // starts with "Dion". It is then posted only when its side, taken
                                // from the name, equals the service's preferred side. A null
                                // preferred side matches only a null result from sideFromName.
                                if(!scanDeviceMacAddress.contains(device.device.getAddress()) && device.name.startsWith("Dion") ){



                                    if (BaseChipService.serviceInstance.getPreferredSide() == BluetoothHelper.sideFromName(device.name)){
                                        // Code 224 is the same one ChipService.handleScanResult
                                        // posts for a new scan result, so subscribers see both
                                        // sources alike.
                                        EventBusHelper.registerBus(new MdlEventBus(224, device));
                                    }
                                }


                                break;
                            case kActiveEvent:
                                JSONObject jsonObject1 = array.getJSONObject(OBJ_ONE);

                                ToastUtil.debug( "isChipSDKInitOK 置true");
                                // If this arrives within the 600 ms delay set by
                                // ChipService.initConfiguration, the pending 202754 fallback is
                                // cancelled and 240 is posted only here. If it arrives later, 240
                                // is posted a second time.
                                MainHandler.getInstance().removeMessages(202754);
                                EventBusHelper.registerBus(new MdlEventBus(240));
                                break;
                            case kConnectionEvent:
                                JSONObject jsonObject2 = array.getJSONObject(OBJ_TWO);
                                // The device ID comes from the first object and the state from the
                                // second. A missing second object throws JSONException and skips
                                // the event. The state is compared with enum ordinals, so the
                                // SDK's integer must follow the declaration order of
                                // WirelessCommunicationAdaptorStateType.
                                String deviceName = jsonObject.getString("DeviceID");
                                int nConnectionState = jsonObject2.getInt("ConnectionState");
                                // Kept on the model, where removeHearingAid checks it.
                                ChipProfileModel stateModel = BaseChipService.serviceInstance.getProfileModelByAddress(deviceName);
                                if (stateModel != null) stateModel.connectionStatus = nConnectionState;
                                if (nConnectionState == WirelessCommunicationAdaptorStateType.kConnected.ordinal()){
                                    // Cancels the 50 s connect timeout armed by
                                    // ChipService.connectDevice, and clears connecting so that
                                    // connectDevice accepts the next request.
                                    MainHandler.getInstance().removeMessages(202753);
                                    BaseChipService.serviceInstance.connecting = false;
                                    EventBusHelper.registerBus(new MdlEventBus(225, BaseChipService.serviceInstance.getBluetoothDevice(deviceName)));

                                }else if (nConnectionState == WirelessCommunicationAdaptorStateType.kDisconnected.ordinal()){

                                    // Disconnection also cancels the connect timeout, so the
                                    // timeout's removeDevice and 229 post do not follow a
                                    // disconnect reported by the SDK.
                                    MainHandler.getInstance().removeMessages(202753);
                                    ChipProfileModel d = BluetoothHelper.getChipProfileByName(deviceName);
                                    if (d != null){
                                        ToastUtil.debug("side:%s 设置为isConnected = false", d.side);
                                        d.isConnected = false;
                                        d.isShowReplaceRubberDialog = false;
                                    }

                                    ToastUtil.debug("连接断开2...");
                                    EventBusHelper.registerBus(new MdlEventBus(226, BaseChipService.serviceInstance.getBluetoothDevice(deviceName)));
                                    BaseChipService.serviceInstance.connecting = false;
                                    // Removing the address from reportedDevices lets
                                    // handleScanResult report this device again on a later scan.
                                    BaseChipService.serviceInstance.forgetDevice(deviceName);

                                }else if (nConnectionState == WirelessCommunicationAdaptorStateType.kConnecting.ordinal()){
                                    // While this is true, ChipService.connectDevice rejects new
                                    // requests.
                                    BaseChipService.serviceInstance.connecting = true;
                                }
                                break;
                            case kMemoryEvent:  //读内存监听
                                // Only reads the second object, so a memory event without it is
                                // skipped through JSONException and nothing else happens.
                                jsonObject1 = array.getJSONObject(OBJ_TWO);
                                break;
                            case kBatteryEvent:
                                jsonObject1 = array.getJSONObject(OBJ_TWO);
                                deviceName = jsonObject.getString("DeviceID");
                                // Posts 234 with the device, whether or not the event has a second
                                // object; that object is read before the post and skipped through
                                // JSONException if missing.
                                EventBusHelper.registerBus(new MdlEventBus(234, BaseChipService.serviceInstance.getBluetoothDevice(deviceName)));
                                break;
                            case kVolumeEvent:
                                deviceName = jsonObject.getString("DeviceID");
                                // The post comes before the second object is read, so 248 is sent
                                // even when that read then throws.
                                EventBusHelper.registerBus(new MdlEventBus(248, BaseChipService.serviceInstance.getBluetoothDevice(deviceName)));
                                jsonObject1 = array.getJSONObject(OBJ_TWO);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ArkException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        };
        // Each call starts another loop. After a loop has stopped, calling execute again is the
        // only way to resume handling.
        ToastUtil.debug("SDKEventManager--setProductManager-runnable-this:%s", runnable.toString());
            AsyncTask.execute(runnable);
    }


    /**
     * Builds a scan result from a kScanEvent payload, with JSON keys taken from string resources.
     * If any of the four elements or keys is missing, it throws JSONException, which skips the
     * event.
     */
    private MdlScanNewDevice parseJsonData(String data)throws JSONException {
        JSONObject e = new JSONObject(data);
        JSONArray array = e.getJSONArray("Event");
        JSONObject jsonObject = array.getJSONObject(DEVICE_NAME_SCAN);
        JSONObject jsonObject1 = array.getJSONObject(DEVICE_MAC_SCAN);
        JSONObject jsonObject2 = array.getJSONObject(DEVICE_RSSI_SCAN);
        JSONObject jsonObject3 = array.getJSONObject(MANUFACTURING_DATA_SCAN);
        // The address comes from the second element and the name from the first. The JSON key for
        // each value is a string resource.
        String deviceName = jsonObject1.getString(ResUtil.getString(R.string.device_id_json));
        String name = jsonObject.getString(ResUtil.getString(R.string.device_name_json));
        int rssi = jsonObject2.getInt(ResUtil.getString(R.string.device_rssi_json));
        String manufacturingData = jsonObject3.getString(ResUtil.getString(R.string.device_manu_data_json));

       // The address is resolved through the service's adapter, so the service must exist when a
       // scan event is parsed.
       return new MdlScanNewDevice(BaseChipService.serviceInstance.getBluetoothDevice(deviceName), rssi, name);
    }


    /**
     * Must run before execute. On ArkException the previous handler stays in place, and the
     * failure is sent to Bugly as a caught exception.
     */
    public void setProductManager(ProductManager manager){
        try {
            eventHandler = manager.getEventHandler();
            ToastUtil.debug( "SDKEventManager--setProductManager-eventHandler:%s", eventHandler.toString());
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
    }
}
