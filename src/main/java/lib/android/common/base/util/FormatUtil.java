package lib.android.common.base.util;

import android.app.Activity;

import app.resources.util.StringUtil;

import com.briravio.guoguo.babylib.dialogs.GifDialog;

public class FormatUtil {

    public static String format(String fmt, Object... args) {
        return StringUtil.format(fmt, args);
    }

    /**
     * Whether location is switched on.
     */
    public static boolean isSettingEnabled(Activity activity) {
        return StringUtil.isGpsEnabled(activity);
    }

    /**
     * Shows the guide to the location settings (request code 2).
     */
    public static GifDialog showSettingGuideDialog(Activity activity) {
        return StringUtil.showGpsDialog(activity);
    }
}
