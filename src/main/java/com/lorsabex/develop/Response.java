package com.lorsabex.develop;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

/**
 * The answer to one page call of a JSBridge plug-in. The first success or error reaches the page;
 * Cordova drops any later one.
 */
public class Response {
    private final CallbackContext callbackContext;

    public Response(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    public void success() {
        callbackContext.success();
    }

    public void success(String message) {
        callbackContext.success(message);
    }

    public void success(JSONObject message) {
        callbackContext.success(message);
    }

    /**
     * Sent as an OK result holding the boolean, since CallbackContext has no success overload for
     * a boolean.
     */
    public void success(boolean message) {
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    /**
     * The page's error callback gets the text.
     */
    public void error(String message) {
        callbackContext.error(message);
    }
}
