package com.github.lzyzsd.jsbridge;

/**
 * Stand-in for the JsBridge library: handles a message that the page sends to a handler name.
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
