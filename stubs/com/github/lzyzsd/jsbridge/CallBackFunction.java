package com.github.lzyzsd.jsbridge;

/**
 * Stand-in for the JsBridge library: receives the answer to a bridge message.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
