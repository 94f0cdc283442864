/*
 * Static wrappers; each passes its arguments unchanged to the ToastUtil method of the same name.
 */
package common.lib.ui.base.util;

import android.app.Activity;

import androidx.annotation.StringRes;

import app.resources.util.ToastUtil;

/**
 * Log, toast and loading dialog calls, done by ToastUtil.
 */
public class UiUtil {

    /**
     * fmt and args are passed on as a varargs array, so all formatting is done by ToastUtil.log.
     */
    public static void log(String fmt, Object... args) {
        ToastUtil.log(fmt, args);
    }

    public static void toast(@StringRes int resId) {
        ToastUtil.toast(resId);
    }

    public static void showProgress(Activity activity, @StringRes int resId) {
        ToastUtil.showProgress(activity, resId);
    }

    public static void dismissProgress(Activity activity) {
        ToastUtil.dismissProgress(activity);
    }
}
