/*
 * Receives the page's reply to the "jsHandle" call made in BrowserActivity.onCreate, logs it, and
 * shows the raw reply as a short toast.
 */
package com.daltetia;

import android.util.Log;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.CallBackFunction;

class JsHandleCallback implements CallBackFunction {
    final BrowserActivity activity;

    JsHandleCallback(BrowserActivity activity) {
        this.activity = activity;
    }

    public void onCallBack(String data) {
        Log.i(BrowserActivity.LOG_TAG, "jsHandle " + data);
        Toast.makeText(this.activity, data, Toast.LENGTH_SHORT).show();
    }
}
