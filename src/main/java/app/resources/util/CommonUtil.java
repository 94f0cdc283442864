/*
 * Holds small app-wide helpers: three pass-throughs to StringUtil for formatting, display metrics
 * and a blocking sleep, a builder for screenshot file paths, and a relaunch that restarts the app
 * from its launch activity.
 */
package app.resources.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.briravio.guoguo.babylib.ui.AppState;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {

    public static String format(String fmt, Object... args) {
        return StringUtil.format(fmt, args);
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        return StringUtil.getDisplayMetrics(activity);
    }

    /**
     * This blocks the calling thread, so calling it on the main thread freezes the UI for ms
     * milliseconds.
     */
    public static void pause(long ms) {
        StringUtil.sleep(ms);
    }

    /**
     * A new file path for a screenshot JPEG in the app's external pictures directory.
     */
    public static String getImagePath() {
        Context context = AppState.context;
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files directory is used instead.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // The directory is created here so the caller can write straight to the path; the file
        // itself is not created.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The timestamp includes milliseconds, so two calls in the same second still get different
        // names.
        String name = "screenshot_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * Starts the launch activity in a fresh task, clearing every screen above it, and finishes
     * the given activity.
     */
    public static void relaunch(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // When there is no launch intent nothing is started, but the activity is still finished.
        if (intent != null) {
            // CLEAR_TASK works only together with NEW_TASK; the two flags drop the existing task's
            // activities before the launch activity starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
