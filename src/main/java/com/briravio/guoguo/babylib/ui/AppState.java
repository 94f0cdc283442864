package com.briravio.guoguo.babylib.ui;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Process-wide app state. BaseApplication sets it first thing in onCreate, before anything reads
 * preferences, so instance, context and appContext are never null once the app has started.
 */
public class AppState extends ContextWrapper {

    /**
     * Wraps the application, so preferences can be opened through it.
     */
    public static AppState instance;

    public static Context context;

    public static Context appContext;

    /**
     * Set by TabActivity from its intent. While true, BasePresenter only shows the offline-control
     * toast on a request error.
     */
    public static boolean offlineControl;

    /**
     * Cleared on logout.
     */
    public boolean loggedIn;

    public AppState(Context base) {
        super(base);
    }
}
