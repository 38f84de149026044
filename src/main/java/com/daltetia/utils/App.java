/*
 * Stores itself in a static field on creation, so other code can reach the preferences helper
 * without a Context. getInstance returns null before onCreate has run.
 */
package com.daltetia.utils;

import android.app.Application;

import com.mob.MobSDK;

/**
 * The application: keeps the app's own preferences, and starts the services that may start only
 * after the user has agreed to the agreement.
 */
public class App extends Application {
    private static App instance;
    public SharedPreferencesUtils sharedPreferencesUtils;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sharedPreferencesUtils = new SharedPreferencesUtils(this, "app");
    }

    public void initapp() {
        // Not called from onCreate. BrowserActivityTest expects the page's agree message to reach
        // this method and give MobSDK the application context.
        MobSDK.init(getApplicationContext());
    }
}
