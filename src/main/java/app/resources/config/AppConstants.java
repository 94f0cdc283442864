package app.resources.config;

import android.Manifest;
import android.os.Build;

public final class AppConstants {

    /**
     * The SharedPreferences file of the app's settings.
     */
    public static final String PREFS_NAME = "app_prefs";

    /**
     * Runtime permissions needed to scan for and connect to the hearing aids: the Bluetooth
     * scan/connect permissions from Android 12, location before that.
     */
    public static final String[] PERMISSIONS = Build.VERSION.SDK_INT >= 31
            ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION}
            : new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private AppConstants() {
    }
}
