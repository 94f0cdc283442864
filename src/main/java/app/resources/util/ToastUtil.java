package app.resources.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.briravio.guoguo.babylib.ui.AppState;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Short toasts, log lines and the loading dialog of an activity.
 * <p>
 * Log calls take a String.format pattern; a pattern that does not fit its arguments is logged
 * as it is, followed by the arguments. When the local log switch is on, every line is also
 * appended to log.txt in the external "log" files directory (the file LogSyncRequest and
 * LogUploadPresenter read).
 * <p>
 * Toasts and dialogs may be asked for from any thread; they are shown on the main thread.
 */
public class ToastUtil {

    private static final String TAG = "App";

    private static volatile boolean localLogSwitch = false;
    private static Toast currentToast;
    private static final Map<Activity, ProgressDialog> loadingDialogs = new WeakHashMap<>();

    // ---------------------------------------------------------------- log

    /**
     * True unless debug lines are loggable for the tag or the local log copy is on.
     */
    public static boolean isLogDisabled() {
        return !localLogSwitch && !Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void setLocalLogSwitch(boolean on) {
        localLogSwitch = on;
    }

    public static void log(String fmt, Object... args) {
        write(Log.INFO, fmt, args);
    }

    public static void info(String fmt, Object... args) {
        write(Log.INFO, fmt, args);
    }

    public static void logInfo(String fmt, Object... args) {
        write(Log.INFO, fmt, args);
    }

    public static void logFormat(String fmt, Object... args) {
        write(Log.INFO, fmt, args);
    }

    public static void logFormatted(String fmt, Object... args) {
        write(Log.INFO, fmt, args);
    }

    public static void debug(String fmt, Object... args) {
        write(Log.DEBUG, fmt, args);
    }

    public static void logDebug(String fmt, Object... args) {
        write(Log.DEBUG, fmt, args);
    }

    public static void warn(String fmt, Object... args) {
        write(Log.WARN, fmt, args);
    }

    public static void logWarning(String fmt, Object... args) {
        write(Log.WARN, fmt, args);
    }

    public static void error(String fmt, Object... args) {
        write(Log.ERROR, fmt, args);
    }

    public static void e(String fmt, Object... args) {
        write(Log.ERROR, fmt, args);
    }

    public static void logError(String fmt, Object... args) {
        write(Log.ERROR, fmt, args);
    }

    /**
     * Logged as an error line, not shown as a toast.
     */
    public static void showError(String fmt, Object... args) {
        write(Log.ERROR, fmt, args);
    }

    /**
     * Logged as an info line, not shown as a toast.
     */
    public static void showFormat(String fmt, Object... args) {
        write(Log.INFO, fmt, args);
    }

    static String formatSafely(String fmt, Object... args) {
        if (fmt == null) {
            return String.valueOf(args == null ? null : Arrays.asList(args));
        }
        if (args == null || args.length == 0) {
            return fmt;
        }
        try {
            return String.format(fmt, args);
        } catch (RuntimeException e) {
            return fmt + " " + Arrays.toString(args);
        }
    }

    private static void write(int priority, String fmt, Object... args) {
        String line = formatSafely(fmt, args);
        // Logcat cuts entries near 4 KB, so long lines go out in chunks.
        final int maxLen = 3000;
        for (int i = 0; i < line.length(); i += maxLen) {
            Log.println(priority, TAG, line.substring(i, Math.min(line.length(), i + maxLen)));
        }
        if (line.isEmpty()) {
            Log.println(priority, TAG, line);
        }
        if (localLogSwitch) {
            appendToLocalFile(priority, line);
        }
    }

    private static synchronized void appendToLocalFile(int priority, String line) {
        Context context = AppState.context;
        if (context == null) {
            return;
        }
        File dir = context.getExternalFilesDir("log");
        if (dir == null) {
            return;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(new File(dir, "log.txt"), true)) {
            writer.write(time + " " + "VDIWEA".charAt(Math.max(0, Math.min(5, priority - Log.VERBOSE))) + " " + line + "\n");
        } catch (IOException ignored) {
            // The file copy is best effort; the line already went to logcat.
        }
    }

    // ---------------------------------------------------------------- toast

    public static void show(@StringRes int resId) {
        showText(ResUtil.getString(resId));
    }

    public static void show(String fmt, Object... args) {
        showText(formatSafely(fmt, args));
    }

    /**
     * Called where a request for the Context's screen has been answered: it dismisses that
     * screen's loading dialog.
     */
    public static void show(Context context) {
        dismissLoadingDialog(context);
    }

    public static void showToast(@StringRes int resId) {
        showText(ResUtil.getString(resId));
    }

    public static void showToast(String text) {
        showText(text);
    }

    public static void showToast(String fmt, Object... args) {
        showText(formatSafely(fmt, args));
    }

    public static void toast(@StringRes int resId) {
        showText(ResUtil.getString(resId));
    }

    public static void showShort(@StringRes int resId) {
        showText(ResUtil.getString(resId));
    }

    public static void showResource(@StringRes int resId) {
        showText(ResUtil.getString(resId));
    }

    public static void showTextRes(@StringRes int resId) {
        showText(ResUtil.getString(resId));
    }

    public static void showToastRes(@StringRes int resId) {
        showText(ResUtil.getString(resId));
    }

    public static void showTextToast(String text) {
        showText(text);
    }

    public static void showToastText(String text) {
        showText(text);
    }

    public static void toastText(String text) {
        showText(text);
    }

    public static void showMessage(String text) {
        showText(text);
    }

    /**
     * Replaces the toast on screen, if any, with a short toast of the text.
     */
    public static void showText(final String text) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Context context = AppState.context;
                if (context == null) {
                    return;
                }
                if (currentToast != null) {
                    currentToast.cancel();
                }
                currentToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                currentToast.show();
            }
        });
    }

    /**
     * Cancels the toast on screen and drops it.
     */
    public static void release() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (currentToast != null) {
                    currentToast.cancel();
                    currentToast = null;
                }
            }
        });
    }

    // ---------------------------------------------------------------- loading dialog

    public static void showLoading(Activity activity, @StringRes int resId) {
        showLoadingDialog(activity, ResUtil.getString(resId));
    }

    public static void showProgress(Activity activity, @StringRes int resId) {
        showLoadingDialog(activity, ResUtil.getString(resId));
    }

    /**
     * Shows the activity's modal loading dialog with the message, reusing the one already shown.
     * A null or finishing activity gets none.
     */
    public static void showLoadingDialog(final Activity activity, final String msg) {
        if (activity == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                ProgressDialog dialog = loadingDialogs.get(activity);
                if (dialog == null) {
                    dialog = new ProgressDialog(activity);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    loadingDialogs.put(activity, dialog);
                }
                dialog.setMessage(msg);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    public static void dismissLoading(Activity activity) {
        dismissLoadingDialog(activity);
    }

    public static void dismissProgress(Activity activity) {
        dismissLoadingDialog(activity);
    }

    public static void hideLoading(Activity activity) {
        dismissLoadingDialog(activity);
    }

    public static void dismissAll(Activity activity) {
        dismissLoadingDialog(activity);
    }

    /**
     * Dismisses the loading dialog of the context's activity. A null context, or one that is no
     * activity, is ignored.
     */
    public static void dismissLoadingDialog(final Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ProgressDialog dialog = loadingDialogs.remove(context);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Drops every dialog bound to the activity, so none outlives its window.
     */
    public static void destroy(final Activity activity) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Iterator<Map.Entry<Activity, ProgressDialog>> it = loadingDialogs.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Activity, ProgressDialog> entry = it.next();
                    if (entry.getKey() == activity || entry.getKey() == null) {
                        if (entry.getValue().isShowing()) {
                            entry.getValue().dismiss();
                        }
                        it.remove();
                    }
                }
            }
        });
    }

    private static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MainHandler.get().post(task);
        }
    }
}
