/*
 * Shows a short toast saying the live-stream config could not be fetched. RtmpConfigCallback posts
 * it to the UI thread.
 */
package com.daltetia;

import android.widget.Toast;

class RtmpConfigFailureRunnable implements Runnable {
    final RtmpConfigCallback callback;

    RtmpConfigFailureRunnable(RtmpConfigCallback callback) {
        this.callback = callback;
    }

    public void run() {
        Toast.makeText(this.callback.activity.getApplicationContext(), "获取直播配置文件失败", Toast.LENGTH_SHORT).show();
    }
}
