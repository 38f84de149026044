/*
 * Single-method listener that is handed a JSONObject result.
 */
package com.daltetia.utils;

import org.json.JSONObject;

public interface Callback {
    void onCallback(JSONObject jsonObject);
}
