package standin;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Stands in for a new device and process for each Robolectric test: before the test's app starts,
 * the HTTP stand-in is up with the app's host settings pointed at it, and what an earlier test's app
 * left in the app's static state (preferences, the HTTP client's token) is cleared, as a fresh
 * install has none.
 */
public class FreshInstall implements TestEnvironmentLifecyclePlugin {
    private static boolean appStarted;

    @Override
    public void onSetupApplicationState() {
        AppRun.server();
        if (appStarted) AppRun.clearAppState();
        appStarted = true;
    }
}
