/*
 * Static front for logging under one tag and for toasts and progress dialogs. The UI methods pass
 * straight through to ToastUtil. log and errLog first build their text with setupLogStr and return
 * early when it yields null.
 */
package ca.soldator.util;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.StringRes;

import app.resources.util.ToastUtil;

public class LogUtil {

    public static final String LOG_TAG = "--SoundDesigner--";

    public static void log (String format, Object... args) {
        String strInfo = setupLogStr(format, args);
        if (strInfo == null) return;
        // split long messages into chunks of at most MAX_LEN characters
        final int MAX_LEN = 1984;
        // A 4000-character message goes out as three entries: 1984, 1984, then the remaining 32
        // characters.
        while (strInfo.length() > MAX_LEN) {
            Log.i(LOG_TAG, strInfo.substring(0, MAX_LEN));
            strInfo = strInfo.substring(MAX_LEN);
        }
        Log.i(LOG_TAG, strInfo);
    }

    public static void errLog (String format, Object... args) {
        String strInfo = setupLogStr(format, args);
        // Unlike log, error text is written as a single entry with no chunking.
        if (strInfo == null) return;
        Log.e(LOG_TAG, strInfo);
    }

    // logging is disabled: no message is ever built
    private static String setupLogStr (String format, Object[] args) {
        return null;
    }

    /**
     * Short alias that hands the same varargs array on to errLog.
     */
    public static void e (String format, Object... args) {
        errLog(format, args);
    }

    public static void toast (@StringRes int resId) {
        ToastUtil.toast(resId);
    }

    public static void showToast (String text) {
        ToastUtil.showToast(text);
    }

    public static void showToast (@StringRes int resId) {
        ToastUtil.showToast(resId);
    }

    public static void showToastRes (@StringRes int resId) {
        ToastUtil.showToastRes(resId);
    }

    public static void showProgressDialog (Activity activity, @StringRes int resId) {
        ToastUtil.showProgress(activity, resId);
    }

    public static void dismissProgressDialog (Activity activity) {
        ToastUtil.dismissProgress(activity);
    }
}
