package com.tencent.trtc;

import android.os.Bundle;

/**
 * Stand-in for the TRTC SDK's event listener: each event does nothing unless overridden.
 */
public abstract class TRTCCloudListener {

    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public void onEnterRoom(long elapsed) {
    }

    public void onExitRoom(int reason) {
    }

    public void onUserVideoAvailable(String userId, boolean available) {
    }
}
