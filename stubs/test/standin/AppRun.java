package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.device.PreferenceStore;
import app.resources.util.AnalyticsUtil;
import cn.sellavia.app.android.entity.MdlUserInfo;
import cn.sellavia.app.android.ui.StartupActivity;
import com.briravio.guoguo.babylib.http.ApiClient;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the device's part of a run (the launcher and the activity manager): starts the HTTP
 * stand-in once and points the app's host settings at it, launches the activities the app asks for,
 * lets the main looper run, and reads what the screen shows.
 */
public final class AppRun {
    private static StandInServer server;

    private AppRun() {
    }

    /** The one stand-in server of this run (FreshInstall starts it before each test's app). */
    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = new StandInServer().start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            server.pointAppHere();
        }
        return server;
    }

    /**
     * What a new process would not have: the preferences and HTTP token the app keeps in static
     * fields, the chip service and chip configuration an earlier test left, and the event bus with
     * its subscribers.
     */
    static void clearAppState() {
        ApiClient.getInstance().setToken("");
        cn.sellavia.app.android.service.BaseChipService.serviceInstance = null;
        try {
            ((android.content.SharedPreferences) field(PreferenceStore.class, "prefs").get(null)).edit().clear().commit();
            // The hearing-aid configuration singleton: no aid known, no SDK or library loaded yet.
            Object chips = cn.sellavia.app.android.ha.ChipConfiguration.getInstance();
            for (String map : new String[]{"sideModelMap", "addressModelMap"}) {
                ((Map<?, ?>) field(chips.getClass(), map).get(chips)).clear();
            }
            field(chips.getClass(), "productManager").set(chips, null);
            field(chips.getClass(), "ezairoLib").set(chips, null);
            field(org.greenrobot.eventbus.EventBus.class, "defaultInstance").set(null, null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static java.lang.reflect.Field field(Class<?> type, String name) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stores a logged-in patient as the app keeps one after a login: the token, the profile and the
     * first-start flag. The app object is already up, so its HTTP client gets the token it would
     * have read from storage at its start.
     */
    public static MdlUserInfo storeLoggedInUser(String phone) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("name", "Ann");
        profile.put("sex", "female");
        profile.put("birthDate", "1950-05-01 00:00:00");
        String id = server().addUser(phone, "secret1", "PATIENT", profile);
        String token = server().issueToken(id);
        MdlUserInfo user = new Gson().fromJson(server().findUser(id), MdlUserInfo.class);
        PreferenceStore.saveUserInfo(user);
        PreferenceStore.putInt("_FIRST_GO_2_APP_V6", 1);
        AnalyticsUtil.saveToken(token);
        ApiClient.getInstance().setToken(token);
        return user;
    }

    /** The user has granted the app's Bluetooth and location permissions and turned Bluetooth on. */
    public static void bluetoothOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.bluetooth.BluetoothAdapter.getDefaultAdapter().enable();
    }

    /** Launches the app from its launcher activity, on a phone with Bluetooth LE, and follows it until it settles. */
    public static Activity start() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        return follow(Robolectric.buildActivity(StartupActivity.class).setup().get());
    }

    /** Runs the main looper for about the given time, letting background replies arrive. */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Settles, then starts each activity the app asked for, as the system would; returns the top one. */
    public static Activity follow(Activity current) {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 20; i++) {
            settle(2000);
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) startService(service);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) next = shadowOf(current).getNextStartedActivity();
            if (next == null || next.getComponent() == null) return current;
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return current;
    }

    /** The services running in this test's app: a service is created once, as the system does. */
    private static final Map<Class<?>, org.robolectric.android.controller.ServiceController<?>> running = new HashMap<>();
    private static Application runningIn;

    /** Creates the service the app asked for unless it runs already, and starts it, as the system would. */
    private static void startService(Intent intent) {
        try {
            Class<? extends android.app.Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class);
            if (runningIn != RuntimeEnvironment.getApplication()) { running.clear(); runningIn = RuntimeEnvironment.getApplication(); }
            org.robolectric.android.controller.ServiceController<?> service = running.get(type);
            if (service == null) running.put(type, service = Robolectric.buildService(type, intent).create());
            service.withIntent(intent).startCommand(0, running.size() + 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts the screen shows, top to bottom. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Draws the screen into a PNG file. */
    public static File png(Activity activity, File file) throws java.io.IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
