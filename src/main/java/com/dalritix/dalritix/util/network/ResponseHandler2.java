/*
 * Callback base like ResponseHandler, but with a separate error path that receives a message
 * string instead of JSON.
 */
package com.dalritix.dalritix.util.network;

import org.json.JSONObject;

abstract public class ResponseHandler2 {
    public abstract void handleResponse(JSONObject response);
    public abstract void handleError(String msg);
}
