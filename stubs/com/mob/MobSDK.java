package com.mob;

import android.content.Context;

/**
 * Stand-in for the Mob SDK entry point: init keeps the application context for its services.
 */
public class MobSDK {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
