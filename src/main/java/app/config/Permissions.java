package app.config;

import android.Manifest;
import android.os.Build;

public final class Permissions {

    /**
     * Runtime permissions for BLE scanning and connecting: BLUETOOTH_SCAN/CONNECT from Android
     * 12, location before that.
     */
    public static final String[] BLE = Build.VERSION.SDK_INT >= 31
            ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
            : new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    public static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private Permissions() {
    }
}
