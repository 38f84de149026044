/*
 * Carries one event bus message: a type string with its JSON payload.
 */
package com.daltetia.EventBus;

import org.json.JSONObject;

public class MessageEvent {

    public  String type;
    public JSONObject data;

    public MessageEvent(String type,JSONObject data) {
        this.type=type;
        this.data=data;
    }
}
