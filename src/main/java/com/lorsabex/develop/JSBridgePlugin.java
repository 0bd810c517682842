package com.lorsabex.develop;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * The Cordova service "JSBridge": a page call with action "Name.action" goes to the JSBridge
 * plug-in config.xml names Name, as execute(action, args, response). An unknown name is an
 * invalid action.
 */
public class JSBridgePlugin extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        // Only the first dot splits, so "Name.a.b" gives action "a.b". With no dot or an unknown
        // name it returns false, and Cordova reports an invalid action.
        int dot = action.indexOf('.');
        JSBridge bridge = dot < 0 ? null : JSBridgeHost.get(action.substring(0, dot));
        if (bridge == null) {
            return false;
        }
        bridge.execute(action.substring(dot + 1), args, new Response(callbackContext));
        return true;
    }
}
