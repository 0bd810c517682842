/*
 * Answers the "getAppInfo" action by finding the running process whose pid equals this process's
 * pid, then using its name as a package name to look up the app label and version. It returns a
 * JSON object with the package id, the config "appID" without a leading underscore, the
 * distribution channel, the name, the version and a release flag. Config values are read through
 * Util.getCordovaConfigTag. Every other action returns false.
 */
package com.lorsabex.hcmobile.plugins.appInfo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lorsabex.hcmobile.util.Util;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if (action.equals("getAppInfo")) {
            this.getAppInfo(callbackContext);
            return true;
        }
        return false;
    }

    /**
     * If no running process has this pid, the method returns without sending any result.
     */
    private void getAppInfo(CallbackContext callbackContext) throws JSONException {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager activityManager = (ActivityManager) cordova.getActivity().getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
                PackageManager packageManager = cordova.getActivity().getPackageManager();
                try {
                    // When the process name is not an installed package name, this throws
                    // NameNotFoundException, and an ERROR result with its message is sent.
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(processName, 0);
                    String appName = applicationInfo.loadLabel(packageManager).toString();
                    String versionName = packageManager.getPackageInfo(processName, 0).versionName;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", processName);
                    String onLineId = Util.getCordovaConfigTag("appID", "value");
                    if (onLineId != null) {
                        // Only one leading underscore is removed, so "_123" becomes "123"; a null
                        // value is put as is.
                        if (onLineId.startsWith("_")) {
                            onLineId = onLineId.substring(1);
                        }
                    }
                    jsonObject.put("onLineId", onLineId);
                    String android_canal = Util.getCordovaConfigTag("android_canal", "value");
                    // A missing or empty channel in the config falls back to "yd".
                    if (TextUtils.isEmpty(android_canal)) {
                        android_canal = "yd";
                    }
                    jsonObject.put("android_canal", android_canal);
                    jsonObject.put("name", appName);
                    jsonObject.put("version", versionName);
                    // Apps built as debuggable report isRelease false; all others report true.
                    if ((cordova.getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                        jsonObject.put("isRelease", false);
                    } else {
                        jsonObject.put("isRelease", true);
                    }
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
                    callbackContext.sendPluginResult(pluginResult);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, e.getMessage().toString());
                    callbackContext.sendPluginResult(pluginResult);
                }
            }
        }
    }
}
