/*
 * A message contract: setMessage takes a JSON message, and getMessage takes and returns nothing.
 */
package com.daltetia.components.Module;

import org.json.JSONObject;

public interface ICommunication {

    void setMessage(JSONObject msg);

    void getMessage();

}
