package app.android.common.core.helper;

import android.content.Context;
import android.content.pm.PackageManager;

import app.resources.util.StringUtil;

import com.briravio.guoguo.babylib.ui.AppState;

public class UsageTimeUtil {

    /**
     * How long the app has been in use on this phone, counted from its first installation, as
     * days and hours ("12d 5h").
     */
    public static String getUsageTimeText() {
        Context context = AppState.context;
        long since;
        try {
            since = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return "";
        }
        long hours = Math.max(0, System.currentTimeMillis() - since) / (60L * 60L * 1000L);
        return StringUtil.format("%dd %dh", hours / 24, hours % 24);
    }
}
