/*
 * Fixes the method to POST, so Volley's JsonObjectRequest sends params as the JSON body and passes
 * the parsed reply to listener and failures to errorListener.
 */
package com.evledex.richoauthdemo;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * POSTs params as JSON and answers the parsed JSON object.
 */
public class BaseJsonRequest extends JsonObjectRequest {

    public BaseJsonRequest(String url, JSONObject params, Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, params, listener, errorListener);
    }
}
