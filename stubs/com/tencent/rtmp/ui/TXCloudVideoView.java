package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Tencent video view. No video is rendered here: it only records which stream
 * TRTCCloud has attached to it ("local" for the camera preview, a user id for a remote stream).
 */
public class TXCloudVideoView extends FrameLayout {
    private String stream;

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public String getStream() {
        return stream;
    }
}
