package lib.android.common.base.util.permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class PermissionUtil {

    /**
     * Asks for the runtime permissions; the answer reaches the activity's
     * onRequestPermissionsResult with the request code.
     */
    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
