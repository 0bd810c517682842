/*
 * Adapts a Cordova CallbackContext to a Weex JSCallback: each PluginResult becomes one callback
 * invocation. Its message is turned into a JSON object, array or plain value where possible and
 * wrapped as success or error by HCMapUtil. A result marked keepCallback keeps the Weex callback
 * alive for later results.
 */
package com.lorsabex.hcmobile.plugins.map.proxy;

import com.lorsabex.hcmobile.plugins.map.util.HCMapUtil;
import com.taobao.weex.bridge.JSCallback;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CordovaToWeexBridge extends CallbackContext {
    private JSCallback mJSCallBack;

    public CordovaToWeexBridge(JSCallback callback) {
        // No callback id or web view is needed, since every result is delivered through the
        // overridden sendPluginResult.
        super(null, null);
        this.mJSCallBack = callback;
    }

    @Override
    public void sendPluginResult(PluginResult pluginResult) {
        if (pluginResult != null && mJSCallBack != null) {
            int status = pluginResult.getStatus();
            // NO_RESULT counts as success, so a plugin that only keeps the callback open reports
            // success.
            boolean isSuccess = status == PluginResult.Status.OK.ordinal() || status == PluginResult.Status.NO_RESULT.ordinal();
            boolean hold = pluginResult.getKeepCallback();
            // Cordova keeps only strings as text; other results are read from their encoded message.
            String message = pluginResult.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? pluginResult.getStrMessage() : pluginResult.getMessage();
            Object res = message;
            // For example, an encoded message 42 becomes the Integer 42 here and stays so, because
            // the object and array parses below fail.
            if (pluginResult.getMessageType() != PluginResult.MESSAGE_TYPE_STRING) {
                try {
                    res = new JSONTokener(message).nextValue();
                } catch (Exception e) {
                    // keep the encoded text
                }
            }
            // A string result whose text is a JSON object or array, such as {"a":1}, is delivered
            // as that object rather than as text.
            try {
                res = new JSONObject(message);
            } catch (Exception e) {
                try {
                    res = new JSONArray(message);
                } catch (Exception e1) {
                    // not JSON: pass the raw message through
                }
            }

            // keepCallback decides whether Weex may call this callback again for later results.
            if (hold) {
                mJSCallBack.invokeAndKeepAlive(isSuccess ? HCMapUtil.responseJsCallSuccess("success", res) : HCMapUtil.responseJsCallError("error", res));
            } else {
                mJSCallBack.invoke(isSuccess ? HCMapUtil.responseJsCallSuccess("success", res) : HCMapUtil.responseJsCallError("error", res));
            }
        }
    }
}
