/*
 * Exposes app-level actions to JavaScript as a Cordova plugin: finishing activities from the list
 * kept by HcmobileApp, saving a launch URL to shared preferences, starting ReloadUrlActivity, and
 * opening URLs. Mini-program URLs are handed to the MiniProgram plugin by reflection, with a
 * uniqueCode and version parsed from the URL and a token read from preferences. Each execute call
 * replaces the stored callback, so resetUrl answers the call that triggered it. JSON and
 * reflection failures are reported as a JSON_EXCEPTION result, and execute then returns false.
 */
package com.lorsabex.hcmobile.plugins.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.MainActivity;
import com.lorsabex.hcmobile.plugins.cent.ReloadUrlActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class App extends CordovaPlugin {
    /**
     * Preferences file that openURL searches for the "token" entry; SHARE_NAME_FOR_PLATFORM names
     * the file holding "launchUrl" and the web root path.
     */
    public static String SHARE_NAME = "lorsabex_hcmobile_android";
    public static String SHARE_NAME_FOR_PLATFORM = SHARE_NAME + "_for_platform";
    /**
     * Overwritten at the start of every execute call and read by resetUrl.
     */
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        try {
            if (action.equals("exit")) {
                this.exit();
            } else if (action.equals("resetUrl")) {
                this.resetUrl(args);
            } else if (action.equals("openURL")) {
                this.openURL(args);
            } else if (action.equals("reset")) {
                this.reset();
            } else if ("exitCordova".equals(action)) {
                this.exitCordova();
            } else {
                // Unrecognised actions return true without sending any result to JavaScript.
                return true;
            }
        } catch (JSONException | ClassNotFoundException | IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
            callbackContext.sendPluginResult(pluginResult);
            return false;
        }

        return true;
    }

    /**
     * Finishes only MainActivity instances, whereas exit finishes every tracked activity.
     */
    private void exitCordova() {
        List<Activity> activityList = HcmobileApp.getActivityList();
        for (Activity item : activityList) {
            if (item instanceof MainActivity) {
                item.finish();
            }
        }
    }

    public void exit() {
        List<Activity> activityList = HcmobileApp.getActivityList();
        for (Activity item : activityList) {
            item.finish();
        }
    }

    public void resetUrl(JSONArray args) throws JSONException {
        SharedPreferences preferences = cordova.getActivity().getSharedPreferences(App.SHARE_NAME_FOR_PLATFORM, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String url;

        if (!args.isNull(0)) {
            url = args.getString(0);
            if (TextUtils.isEmpty(url)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, false));
                return;
            }
            // The "http" prefix also matches "https" URLs, which are stored unchanged.
            if (!url.startsWith("http") && !url.startsWith("file:///")) {
                String rootPath = cordova.getActivity().getSharedPreferences(App.SHARE_NAME_FOR_PLATFORM, Context.MODE_PRIVATE).getString(
                        "lorsabex_hcmobile_www_path", "");
                if (TextUtils.isEmpty(rootPath)) {
                    url = (url.startsWith("/")) ? ("file:///android_asset/www" + url) : ("file:///android_asset/www/" + url);
                } else {
                    if (url.startsWith("/")) {
                        url = rootPath + url;
                    } else {
                        url = rootPath + "/" + url;
                    }
                }
            }
            editor.putString("launchUrl", url);

            // commit writes synchronously, and its success flag is what JavaScript receives.
            boolean commit = editor.commit();
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, commit));
        } else {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, false));
        }

    }


    /**
     * The activity is started on the UI thread; any exception is only printed and no plugin result
     * is sent.
     */
    private void reset() {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(cordova.getActivity(), ReloadUrlActivity.class);
                    cordova.getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing, and sends no result, when args is null or empty.
     */
    private void openURL(JSONArray args) throws JSONException, IllegalAccessException, InstantiationException, ClassNotFoundException,
            NoSuchMethodException, InvocationTargetException {
        if (args != null && args.length() > 0) {
            Log.e("----经过这里----", args.toString());
            String url = args.getString(0);
            SharedPreferences preference = HcmobileApp.getApplication().getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
            Object tokenObcet = "";
            if (args.length() > 0) {
                // Scans every stored key for "token"; if it is absent the token stays "", so an
                // empty string is passed on.
                Map<String, ?> allToken = preference.getAll();
                for (String key : allToken.keySet()) {
                    if ("token".equals(key)) {
                        tokenObcet = allToken.get("token");
                        break;
                    }
                }
            }
            // Any URL without the mini-program path is opened in an external viewer through
            // ACTION_VIEW and reported as success at once.
            if (url.indexOf("client/mini_program/open") == -1) {
                Uri uri = Uri.parse(args.getString(0));
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                cordova.getActivity().startActivity(it);
                callbackContext.success();
            } else {
                Class<?> cordovaPlugin = Class.forName("com.lorsabex.hcmobile.plugins.local.MiniProgram");
                Object object = cordovaPlugin.newInstance();
                Method execute = cordovaPlugin.getMethod("execute", String.class, JSONArray.class, CallbackContext.class);
                JSONObject params = new JSONObject();
                JSONArray jsonArray = new JSONArray();

                // For "x?id=abc&v=2", the first '=' sits before "abc" and the first '&' after it,
                // so uniqueCode is "abc" and version is "2", read after the next '='. If there is
                // no '&', substring throws. If there is no second '=', indexOf returns -1, so
                // version becomes the whole URL.
                int positionId = url.indexOf("=");
                int positionAmpersand = url.indexOf("&");
                String version = url.substring(url.indexOf("=", positionId + 1) + 1);
                String uniqueCode = url.substring(positionId + 1, positionAmpersand);
                Log.e("--uniqueCode--", uniqueCode + "--------" + version);
                params.put("uniqueCode", uniqueCode);
                params.put("token", tokenObcet.toString());
                params.put("version", version);
                jsonArray.put(params);
                // Calls execute with "openMiniProgram" on a new instance and passes on this call's
                // callback, so the MiniProgram plugin sends the result to JavaScript.
                execute.invoke(object, "openMiniProgram", jsonArray, callbackContext);
            }
        }
    }
}
