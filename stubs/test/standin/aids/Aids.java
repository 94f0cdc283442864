/*
 * Stands in for the two hearing aids the app drives: a left and a right "Dion 3" aid, each with its
 * address, name, library and product ids, firmware version, connection state, volume, battery,
 * parameter memories and the SDK event queue they report to. SdkShadows (the native SDK) and
 * ShadowAidScanner (the BLE scan) work on them. Tests read and steer them here: left(), right(),
 * the public fields, value(space, id), setBattery, drop, events(). Each test starts afresh.
 */
package standin.aids;

import com.quarivik.ArkException;
import com.quarivik.Event;
import com.quarivik.EventHandler;
import com.quarivik.EventType;
import com.quarivik.ParameterSpace;
import com.quarivik.ProductManager;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public final class Aids {
    /** Parameter ids of a memory (the app's sdk_*_id strings): "id=default" or "id[count]=default(s)". */
    static final String[] CURRENT = {"X_WDRC_Enable=1", "X_EQ_Enable=1", "X_NR_Enable=1", "X_FBC_Enable=1",
            "X_FE_MicMode=3", "X_AGCO_Gain=3", "X_FBC_GainManagementEnable=1", "X_FBC_GainManagementLimit=10",
            "X_FBC_IdleSpeed=2", "X_FBC_ActiveSpeed=4", "X_FBC_ActiveSensitivity=2", "X_FBC_ActiveTime=5",
            "X_WDRC_LowLevelGain[16]=30", "X_WDRC_HighLevelGain[16]=20", "X_WDRC_ChannelOutputLimit[16]=40",
            "X_WDRC_LowLevelThreshold[16]=50", "X_WDRC_HighLevelThreshold[16]=90",
            "X_WDRC_CrossoverFrequency[15]=1,2,3,4,5,7,9,11,13,15,17,20,23,26,29",
            "X_WDRC_ExpansionThreshold[16]=25", "X_WDRC_ExpansionRatio[16]=10", "X_WDRC_ExpansionEnable[16]=1",
            "X_WDRC_LimitAttackTime[16]=1", "X_WDRC_LimitReleaseTime[16]=10", "X_WDRC_PrimaryAttackTime[16]=1",
            "X_WDRC_PrimaryReleaseTime[16]=10", "X_WDRC_INR_Enable[16]=0", "X_WDRC_INR_OnsetThreshold[16]=34",
            "X_WDRC_INR_OffsetThreshold[16]=26", "X_WDRC_INR_ImpulseReductionRatio[16]=3",
            "X_WDRC_INR_AbsoluteThreshold[16]=45", "X_NR_MaxDepth[49]=7", "X_EQ_ChannelGain_dB[49]=18"};
    /** Parameter ids of the system memory (kSystemNvmMemory). */
    static final String[] SYSTEM = {"X_SYS_BatteryPointA=250", "X_SYS_BatteryPointB=244", "X_SYS_BatteryPointC=232",
            "X_SYS_BatteryPointD=216", "X_SYS_LowBatteryAlertThreshold=13", "X_SYS_LowBatteryAlertTimeout=6",
            "X_NR_ResponseRate=2", "X_FBC_StartupTime=1", "X_MMI_Enable=1", "X_FE_MicSwap=0"};

    private static volatile Aid left, right;
    private static volatile BlockingQueue<Event> queue;
    private static volatile ProductManager manager;
    private static volatile EventHandler handler;
    private static final List<String> events = new CopyOnWriteArrayList<>();

    private static Object app;

    /** One simulated aid. state holds WirelessCommunicationAdaptorStateType ordinals (1 = kDisconnected). */
    public static final class Aid {
        public final String address, firmware;
        public final int productId, rssi;
        /** What the aid advertises and reports; a test may give it another model's name or library. */
        public volatile String name;
        public volatile int libraryId;
        /** False: the aid neither advertises nor answers a connect (the app's connect then times out). */
        public volatile boolean inRange = true, muted, modeling;
        public volatile int state = 1, volume = 66, battery = 80, memory, bondClears, closes;
        public volatile double voltage = 1.25;
        /** The tone Manufacturing plays now (null when stopped), and every tone asked for. */
        public volatile String tone;
        public final List<String> tones = new CopyOnWriteArrayList<>();
        private final Map<ParameterSpace, Map<String, Integer>> stored = new ConcurrentHashMap<>();

        Aid(String address, String name, int libraryId, int productId, String firmware, int rssi) {
            this.address = address; this.name = name; this.libraryId = libraryId;
            this.productId = productId; this.firmware = firmware; this.rssi = rssi;
        }

        /** The value this aid holds in a memory (kNvmMemoryN or kSystemNvmMemory): what was last written. */
        public Integer value(ParameterSpace space, String id) { return stored(space).get(id); }

        Map<String, Integer> stored(ParameterSpace space) {
            return stored.computeIfAbsent(space, s -> defaults(s == ParameterSpace.kSystemNvmMemory ? SYSTEM : CURRENT));
        }

        /** A new battery reading, reported as kBatteryEvent. */
        public void setBattery(int level, double volts) {
            battery = level; voltage = volts;
            post(EventType.kBatteryEvent, json(this, "BatteryLevel", level));
        }

        /** The aid goes out of range: the link drops (kDisconnected) and it stops advertising. */
        public synchronized void drop() { inRange = false; if (state != 1) setState(1); }

        synchronized void connect() { if (state == 2) return; setState(0); if (inRange) setState(2); }

        synchronized void disconnect() { if (state != 1) setState(1); }

        void setVolume(int v) { volume = v; post(EventType.kVolumeEvent, json(this, "Volume", v)); }

        private void setState(int s) { state = s; post(EventType.kConnectionEvent, json(this, "ConnectionState", s)); }
    }

    public static Aid left() { fresh(); return left; }

    public static Aid right() { fresh(); return right; }

    public static Aid[] aids() { fresh(); return new Aid[]{left, right}; }

    /** Each test (each new Application) starts with a fresh pair of aids and SDK. */
    private static synchronized void fresh() {
        if (app != RuntimeEnvironment.getApplication()) { app = RuntimeEnvironment.getApplication(); reset(); }
    }

    /** Every SDK event sent so far, as "type json". */
    public static List<String> events() { return events; }

    static Aid aid(String address) {
        for (Aid a : aids()) if (a.address.equalsIgnoreCase(address)) return a;
        throw new ArkException("no wireless device " + address);
    }

    /** The aid of a call that needs a live link. */
    static Aid live(Aid a) {
        if (a == null || a.state != 2) throw new ArkException("device not connected");
        return a;
    }

    static synchronized ProductManager manager() {
        fresh();
        if (manager == null) {
            manager = SdkShadows.wrap(ProductManager.class, null);
            handler = SdkShadows.wrap(EventHandler.class, queue);
            post(EventType.kActiveEvent, "{\"Event\":[{\"State\":\"Active\"}]}");
        }
        return manager;
    }

    static EventHandler handler() { return handler; }

    static void post(EventType type, String json) {
        events.add(type + " " + json);
        queue.add(SdkShadows.wrap(Event.class, new SdkShadows.Ev(type, json)));
    }

    static String json(Aid a, String key, int value) {
        return "{\"Event\":[{\"DeviceID\":\"" + a.address + "\"},{\"" + key + "\":" + value + "}]}";
    }

    static Map<String, Integer> defaults(String[] table) {
        Map<String, Integer> m = new ConcurrentHashMap<>();
        for (String d : table) {
            String[] k = d.split("[\\[\\]=]+");
            String[] v = k[k.length - 1].split(",");
            if (k.length == 2) m.put(k[0], Integer.parseInt(v[0]));
            else for (int i = 0; i < Integer.parseInt(k[1]); i++) m.put(k[0] + "[" + i + "]", Integer.parseInt(v[Math.min(i, v.length - 1)]));
        }
        return m;
    }

    /** A fresh pair of aids and SDK; a reader still blocked on the old handler is told it closed, which ends its loop. */
    public static synchronized void reset() {
        if (queue != null) queue.add(SdkShadows.wrap(Event.class, new SdkShadows.Ev(null, null)));
        queue = new LinkedBlockingQueue<>();
        events.clear();
        manager = null;
        left = new Aid("D1:0E:00:00:00:01", "Dion 3 (L)", -176472039, 1, "1.11.1440", -55);
        right = new Aid("D1:0E:00:00:00:02", "Dion 3 (R)", -176472039, 1, "1.11.1440", -60);
    }
}
