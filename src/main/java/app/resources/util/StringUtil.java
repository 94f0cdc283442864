/*
 * Gathers static helpers for text, dates, app and device information, and navigation. Formatting
 * goes through String.format, dates use the server pattern, package data comes from PackageManager
 * through AppState.context, and resource lookups are passed on to ResUtil. Several methods are
 * alternate names that give identical results. The navigation helpers start activities or the
 * settings screen, and one of them uses a request code that the calling activity has to handle.
 */
package app.resources.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.StringRes;

import app.device.AppHelper;
import app.resources.StringIds;

import com.briravio.guoguo.babylib.dialogs.GifDialog;
import com.briravio.guoguo.babylib.ui.AppState;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

    /**
     * The server's date format, as in ApiClient's Gson.
     */
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String format(String fmt, Object... args) {
        // This uses the default locale, so digits and decimal separators follow the device
        // language; for example, %.1f of 1.5 prints "1,5" under a German locale.
        return String.format(fmt, args);
    }

    /**
     * Blocks the calling thread for ms milliseconds; an interrupt ends the wait early and is kept
     * as the thread's interrupt status.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restoring the flag lets code further up the stack still see the interrupt after the
            // early return.
            Thread.currentThread().interrupt();
        }
    }

    public static void pause(long ms) {
        sleep(ms);
    }

    /**
     * The view's text, trimmed; never null.
     */
    public static String getText(TextView view) {
        CharSequence text = view.getText();
        // Only leading and trailing whitespace is removed; for example, "  ab c " gives "ab c".
        return text == null ? "" : text.toString().trim();
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // A fresh DisplayMetrics is filled on each call, so the result follows the current
        // orientation.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static String formatDate(Date date) {
        // A new SimpleDateFormat is made on each call because that class cannot safely be shared
        // between threads; Locale.US keeps ASCII digits whatever the device language.
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).format(date);
    }

    public static String formatRequestDate(Date date) {
        // Same pattern and locale as formatDate, so both return identical text for the same date.
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).format(date);
    }

    /**
     * This and getNowTime both give the current time in the server's date pattern.
     */
    public static String currentTimeString() {
        return formatDate(new Date());
    }

    public static String getNowTime() {
        return currentTimeString();
    }

    /**
     * Device and system description, for error mails.
     */
    public static String getSystemInfo() {
        // SDK_INT fills the %d, so the SDK level prints as a plain integer after the release name.
        return format("%s %s (%s), Android %s (SDK %d)", Build.MANUFACTURER, Build.MODEL, Build.BRAND, Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
    }

    private static PackageInfo packageInfo() {
        Context context = AppState.context;
        // With no context yet, or when the package is not found, this returns null, and the
        // version getters fall back to an empty string or 0.
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        // The manifest can leave versionName unset, so both missing cases give an empty string.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppVersion() {
        return getVersionName();
    }

    public static int getAppVersionCode() {
        PackageInfo info = packageInfo();
        // This reads the int versionCode field; 0 means no package info was available.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The system's HTTP user agent, or "Android" when it has none.
     */
    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        return agent == null || agent.isEmpty() ? "Android" : agent;
    }

    /**
     * The name of the current process, as read from /proc/self/cmdline before API 28.
     */
    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= 28) {
            // Application.getProcessName exists only from API 28, so the cmdline file is read only
            // on older systems.
            return Application.getProcessName();
        }
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buffer = new byte[256];
            // cmdline holds the name followed by a NUL byte, and the loop stops at the first NUL
            // or at the number of bytes read. An empty file makes read return -1, so the loop
            // never runs and the result is an empty string.
            int len = in.read(buffer);
            int end = 0;
            while (end < len && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The title, then the notes on the next line; null or empty notes give the title alone.
     */
    public static String joinMessage(String title, String notes) {
        // An empty title with notes still gives a leading newline; for example, "" and "x" give
        // "\nx".
        if (notes == null || notes.isEmpty()) {
            return title;
        }
        return title + "\n" + notes;
    }

    /**
     * first followed by second, each in its own text size and colour.
     */
    public static CharSequence getSpannableText(String first, String second, @DimenRes int firstSize, @DimenRes int secondSize, @ColorRes int firstColor, @ColorRes int secondColor) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        append(builder, first, firstSize, firstColor);
        append(builder, second, secondSize, secondColor);
        return builder;
    }

    private static void append(SpannableStringBuilder builder, String text, @DimenRes int size, @ColorRes int color) {
        // A null part adds no text and no spans, so the other part still appears with its own
        // style.
        if (text == null) {
            return;
        }
        // start and end cover only the text just appended, so each part's spans cover just its own
        // characters; for example, first "12" and second "dB" get spans 0–2 and 2–4.
        int start = builder.length();
        builder.append(text);
        int end = builder.length();
        // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge from taking on this style.
        builder.setSpan(new AbsoluteSizeSpan(ResUtil.getDimensionPixelSize(size)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(ResUtil.getColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * These pass-throughs go to ResUtil, so they need AppState.context to be set just as ResUtil
     * does.
     */
    public static String getString(@StringRes int resId) {
        return ResUtil.getString(resId);
    }

    public static String getString(@StringRes int resId, Object... args) {
        return ResUtil.getString(resId, args);
    }

    public static String formatString(@StringRes int resId, Object... args) {
        return ResUtil.getString(resId, args);
    }

    public static int getColor(@ColorRes int resId) {
        return ResUtil.getColor(resId);
    }

    /**
     * Hex of the bytes, two digits each, separated by spaces.
     */
    public static String bytesToHex(byte[] bytes) {
        // Null gives the text "null" instead of throwing, and an empty array gives an empty
        // string.
        if (bytes == null) {
            return "null";
        }
        // Three characters per byte covers two hex digits and one separator.
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            // Masking with 0xff maps negative bytes into 0–255; for example, byte -1 becomes 255
            // and prints as FF.
            sb.append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }

    /**
     * Whether location is switched on (the GPS or the network provider).
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        // Either provider counts, so a network-only location mode also returns true.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Shows the guide that asks to switch location on. Its confirm button opens the location
     * settings with request code 2, whose result the activity handles.
     */
    public static GifDialog showGpsDialog(final Activity activity) {
        GifDialog dialog = new GifDialog(activity, ResUtil.getString(StringIds.gps_notice_title), ResUtil.getString(StringIds.gps_notice_msg), new GifDialog.GifDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                // Code 2 is the value onActivityResult has to match; the dialog only opens the
                // settings screen and does not check location again itself.
                activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 2);
            }

            @Override
            public boolean canDismiss() {
                return true;
            }
        });
        // The dialog is shown before it is returned, so the caller gets an already visible dialog
        // it can dismiss later.
        dialog.show();
        return dialog;
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // With no focused view, the decor view's window token is used, which still lets the
        // keyboard for this window be hidden.
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * The session has expired: clear it and go back to the start screen.
     */
    public static void toLogin(Activity activity) {
        // All the clearing and navigation is done by AppHelper.logout.
        AppHelper.logout(activity);
    }

    /**
     * Starts the app again from its launch activity in a new task.
     */
    public static void restartApp() {
        Context context = AppState.context;
        if (context == null) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        // NEW_TASK is required because an application context, not an activity, starts the intent;
        // CLEAR_TASK drops the old task's screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Quits the app; with killProcess the process ends as well.
     */
    public static void exitApp(boolean killProcess) {
        Context context = AppState.context;
        if (context != null) {
            // The home intent only moves the app to the background; its activities are not
            // finished here.
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(home);
        }
        if (killProcess) {
            // The process ends right after the home intent is sent; with killProcess false the
            // process keeps running in the background.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
