package standin;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the Bugly crash-reporting service under Robolectric: no report server is reached,
 * and no process-wide crash handler ends the test JVM; the exceptions the app reports go to the log.
 */
@Implements(CrashReport.class)
public class ShadowCrashReport {

    @Implementation
    protected static void initCrashReport(Context context, String appId, boolean debug) {
        Log.i("CrashReport", "init " + appId);
    }

    @Implementation
    protected static void postCatchedException(Throwable thrown) {
        Log.w("CrashReport", "reported", thrown);
    }

    @Implementation
    protected static void setUserId(String userId) {
        Log.i("CrashReport", "user " + userId);
    }
}
