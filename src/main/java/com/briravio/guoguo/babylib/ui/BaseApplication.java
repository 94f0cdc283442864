package com.briravio.guoguo.babylib.ui;

import android.app.Application;

import com.briravio.guoguo.babylib.http.ApiClient;

/**
 * Base of the app's Application. It sets AppState before a subclass or anything else reads
 * preferences, then builds the HTTP client every service uses.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppState.instance = new AppState(this);
        AppState.context = this;
        AppState.appContext = getApplicationContext();
        ApiClient.getInstance().init();
    }
}
