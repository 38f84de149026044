package com.github.lzyzsd.jsbridge;

/**
 * Stand-in for the JsBridge library: takes the page's messages that no named handler takes,
 * and answers them with empty data.
 */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        // The library answers "DefaultHandler response data" instead.
        if (function != null) {
            function.onCallBack("");
        }
    }
}
