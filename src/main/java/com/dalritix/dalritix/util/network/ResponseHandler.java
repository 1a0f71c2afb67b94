/*
 * Callback base whose single method receives a parsed JSON object; subclasses supply the handling.
 */
package com.dalritix.dalritix.util.network;

import org.json.JSONObject;

abstract public class ResponseHandler {
    abstract public void handleResponse(JSONObject response);
}
