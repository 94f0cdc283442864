package common.lib.ui.base.util;

import app.resources.util.AnalyticsUtil;

/**
 * Adds lines to the user-action log kept by AnalyticsUtil.
 */
public class LogRecorder {

    public static void record(String line) {
        AnalyticsUtil.record(line);
    }
}
