/*
 * Adapts a Weex JSCallback to a Cordova CallbackContext, so Weex-side code can answer a Cordova
 * plugin call. Every value is sent as an OK PluginResult, and invokeAndKeepAlive marks the result
 * keepCallback so more results can follow. Strings holding JSON objects or arrays are parsed
 * before sending, and other values are mapped to the closest PluginResult type.
 */
package com.lorsabex.hcmobile.plugins.map.proxy;

import com.taobao.weex.bridge.JSCallback;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class WeexToCordovaBridge implements JSCallback {
    private CallbackContext callbackContext;

    public WeexToCordovaBridge(CallbackContext context) {
        this.callbackContext = context;
    }

    @Override
    public void invoke(Object data) {
        _invoke(data, false);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        _invoke(data, true);
    }

    private void _invoke(Object data, boolean hold) {

        // With no context there is nowhere to deliver, so the data is dropped.
        if (callbackContext == null) {
            return;
        }

        if (data == null) {
            // null data still completes the call, as an OK result with no message.
            PluginResult result = new PluginResult(PluginResult.Status.OK);
            result.setKeepCallback(hold);
            callbackContext.sendPluginResult(result);
            return;
        }

        // For example "[1,2]" is sent as a JSONArray, while "abc" fails both parses and is sent as
        // text.
        if (data instanceof String) {
            try {
                data = new JSONObject((String) data);
            } catch (Exception e) {
                try {
                    data = new JSONArray((String) data);
                } catch (Exception e1) {
                    // not JSON: keep the plain string
                }
            }
        }

        PluginResult result;
        if (data instanceof JSONObject) {
            result = new PluginResult(PluginResult.Status.OK, (JSONObject) data);
        } else if (data instanceof JSONArray) {
            result = new PluginResult(PluginResult.Status.OK, (JSONArray) data);
        } else if (data instanceof Integer) {
            result = new PluginResult(PluginResult.Status.OK, (Integer) data);
        } else if (data instanceof Float) {
            result = new PluginResult(PluginResult.Status.OK, (Float) data);
        } else if (data instanceof Double) {
            // PluginResult takes a float, so a Double is narrowed, and 3.14159265358979 arrives as
            // about 3.1415927.
            result = new PluginResult(PluginResult.Status.OK, ((Double) data).floatValue());
        } else if (data instanceof Boolean) {
            result = new PluginResult(PluginResult.Status.OK, (Boolean) data);
        } else {
            // Any other type, such as a Long 5, is sent as its toString text, here "5".
            result = new PluginResult(PluginResult.Status.OK, data.toString());
        }
        result.setKeepCallback(hold);
        callbackContext.sendPluginResult(result);
    }
}
