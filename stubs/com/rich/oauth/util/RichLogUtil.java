package com.rich.oauth.util;

import android.util.Log;

/**
 * Stand-in for the carrier sign-in SDK's logger: writes to the Android log.
 */
public class RichLogUtil {

    public static void e(String message) {
        Log.e("RichAuth", message);
    }
}
