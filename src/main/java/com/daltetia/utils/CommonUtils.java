/*
 * Static routing tables that map a path string to the Activity class to open, one for local and
 * one for server routes, filled once when the class loads.
 */
package com.daltetia.utils;

import android.app.Activity;

import com.daltetia.BrowserActivity;
import com.daltetia.MainActivity;

import java.util.HashMap;
import java.util.Map;

public class CommonUtils {

    /**
     * 调试
     */
    public static final boolean DEBUGGABLE = false;
    public static final String BROWSER_PATH = "/scene/browser";
    public static final Map<String, Class<? extends Activity>> PATH_SERVER_MAP = new HashMap<>();
    public static final Map<String, Class<? extends Activity>> PATH_MAP_LOCAL = new HashMap<>();
    /**
     * This entry lacks the leading slash that the map keys carry.
     */
    public static final String[] MAIN_PATH_ARR = {"Browser/1"};

    static {
        PATH_MAP_LOCAL.put("/Browser/1",MainActivity.class);
        PATH_SERVER_MAP.put("/Browser/1",BrowserActivity.class);
    }


}
