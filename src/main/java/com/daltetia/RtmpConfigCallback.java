/*
 * Completes the live-stream config request started by BrowserActivity.getrtmpconfig. On success,
 * the trimmed body replaces the default App.rtmpserver object and its "pushdomain" is logged. A
 * body that is not a JSON object throws, and the default stays in place.
 */
package com.daltetia;

import android.util.Log;

import com.google.gson.JsonParser;
import com.daltetia.Model.App;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class RtmpConfigCallback implements Callback {
    final BrowserActivity activity;

    RtmpConfigCallback(BrowserActivity activity) {
        this.activity = activity;
    }

    /**
     * OkHttp reports failures off the UI thread, so the toast is posted to the activity's UI
     * thread.
     */
    public void onFailure(Call call, IOException e) {
        this.activity.runOnUiThread(new RtmpConfigFailureRunnable(this));
    }

    public void onResponse(Call call, Response response) throws IOException {
        String s = response.body().string().trim();
        Log.d("file getdata", "=== rtmp config received ===");
        App.rtmpserver = new JsonParser().parse(s).getAsJsonObject();
        //推流appid
        Log.i(BrowserActivity.LOG_TAG, "enterRoom appid:  " + App.rtmpserver.get("pushdomain").getAsString());
    }
}
