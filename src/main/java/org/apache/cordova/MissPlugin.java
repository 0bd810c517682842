package org.apache.cordova;

import org.json.JSONArray;

/**
 * Stands where a plugin class of config.xml could not be loaded: it answers each call with an error
 * naming the class.
 */
public class MissPlugin extends CordovaPlugin {
    private final String className;

    public MissPlugin(String className) {
        this.className = className;
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        callbackContext.error("plugin class can not be loaded: " + className + " (action " + action + ")");
        // Returning true keeps this error the page's answer. With false, Cordova would send its
        // own invalid-action error instead.
        return true;
    }
}
