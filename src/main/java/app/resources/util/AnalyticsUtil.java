package app.resources.util;

import app.device.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.Locale;

/**
 * The auth token and runtime settings kept in the app's preferences, and the recent user actions
 * kept in memory for error reports.
 */
public class AnalyticsUtil {

    private static final String KEY_TOKEN = "_TOKEN";
    private static final String KEY_DEBUG_MODE = "_DEBUG_MODE";
    private static final String KEY_HAPTIC_FEEDBACK = "_HAPTIC_FEEDBACK";

    /**
     * Only the latest entries are kept.
     */
    private static final int MAX_ACTIONS = 200;
    private static final Deque<String> actions = new ArrayDeque<>();

    public static String getToken() {
        return PreferenceStore.getString(KEY_TOKEN);
    }

    public static String getSavedToken() {
        return getToken();
    }

    public static void saveToken(String token) {
        PreferenceStore.putString(KEY_TOKEN, token);
    }

    /**
     * Log lines are copied into the local log file while the runtime debug mode is on.
     */
    public static boolean getLocalLogSwitch() {
        return isDebugMode();
    }

    public static boolean isDebugMode() {
        return PreferenceStore.getBoolean(KEY_DEBUG_MODE);
    }

    public static boolean isDebugEnabled() {
        return isDebugMode();
    }

    public static void setDebugMode(boolean enabled) {
        PreferenceStore.putBoolean(KEY_DEBUG_MODE, enabled);
    }

    public static boolean isHapticFeedbackEnabled() {
        return PreferenceStore.getBoolean(KEY_HAPTIC_FEEDBACK);
    }

    public static void setHapticFeedbackEnabled(boolean enabled) {
        PreferenceStore.putBoolean(KEY_HAPTIC_FEEDBACK, enabled);
    }

    /**
     * Adds a timestamped user-action entry and logs it.
     */
    public static void record(String action) {
        String entry = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + action;
        synchronized (actions) {
            actions.addLast(entry);
            while (actions.size() > MAX_ACTIONS) {
                actions.removeFirst();
            }
        }
        ToastUtil.logInfo("action: %s", action);
    }

    public static void onEvent(String action) {
        record(action);
    }

    public static void logEvent(String action) {
        record(action);
    }

    /**
     * The recorded entries, oldest first, one per line.
     */
    public static String getUserActionLog() {
        StringBuilder sb = new StringBuilder();
        synchronized (actions) {
            for (String entry : actions) {
                sb.append(entry).append("\r\n");
            }
        }
        return sb.toString();
    }
}
