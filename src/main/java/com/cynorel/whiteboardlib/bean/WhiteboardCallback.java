/*
 * Single-method callback that receives a JSONObject from the whiteboard code.
 */
package com.cynorel.whiteboardlib.bean;

import org.json.JSONObject;

/**
 * 白板回调接口。
 */
public interface WhiteboardCallback {
    void WBCallback(JSONObject json);
}
