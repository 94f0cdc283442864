package standin;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Stands in for a new device and process for each Robolectric test: before the test's app starts,
 * the HTTP stand-in is up with the app's host settings pointed at it, and what an earlier test's app
 * left in the app's static state (AppRun.clearAppState) is cleared, as a fresh
 * install has none. The server starts empty, its version file offering the version the app has,
 * so no update is due.
 */
public class FreshInstall implements TestEnvironmentLifecyclePlugin {
    private static boolean appStarted;

    @Override
    public void onSetupApplicationState() {
        // Each sandbox has its own server; the host settings name this one.
        AppRun.server().pointAppHere();
        AppRun.server().reset();
        AppRun.server().setVersion(1, "1.0", false, AppRun.server().baseUrl() + "files/dion_1.0.apk", "");
        if (appStarted) AppRun.clearAppState();
        appStarted = true;
    }
}
