/*
 * Serves Cordova actions with four groups of work. It keeps a key-value store over two private
 * SharedPreferences files, shows short and long toasts, reports the running app's id, name,
 * version and build type, and closes the host activity. execute matches the action string and
 * passes the args array and callback to one method. The plain names use the SHARE_NAME file and
 * the hcmobile-prefixed names use the SHARE_NAME_FOR_PLATFORM file, with the same logic in each.
 * Each store is opened on first use and cached in its field. Writes map JSON values onto
 * SharedPreferences types, and reads map them back onto plugin result types.
 */
package com.lorsabex.hcmobile.plugins.map.module;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.lorsabex.hcmobile.HcmobileApp;

import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Basis extends CordovaPlugin {

    /**
     * Names the file behind getValues, getValue, contains, putValues, remove and removeAll. It is
     * static but not final, so changing it only matters before the store is first opened; after
     * that the cached field keeps the old file.
     */
    public static String SHARE_NAME = "lorsabex_hcmobile_android";
    /**
     * Names the file behind the hcmobile-prefixed actions; the same lazy caching applies.
     */
    public static String SHARE_NAME_FOR_PLATFORM = "lorsabex_hcmobile_android_for_platform";

    /**
     * Opened by whichever plain store method runs first, then reused. It is fetched from the
     * application context, so it does not depend on the activity.
     */
    private SharedPreferences sharedPreferences = null;
    /**
     * Cache for the SHARE_NAME_FOR_PLATFORM store, opened the same lazy way.
     */
    private SharedPreferences sharedPreferencesHCM = null;

    /**
     * Returns true for each recognized action after calling its method. A JSONException from a
     * method escapes to Cordova. "close" finishes the activity and then returns false, as does any
     * unknown action; Cordova reads false as an invalid action.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if (action.equals("getValues")) {
            getValues(args, callbackContext);
            return true;
        } else if (action.equals("getValue")) {
            getValue(args, callbackContext);
            return true;
        } else if (action.equals("contains")) {
            contains(args, callbackContext);
            return true;
        } else if (action.equals("putValues")) {
            putValues(args, callbackContext);
            return true;
        } else if (action.equals("remove")) {
            remove(args, callbackContext);
            return true;
        } else if (action.equals("removeAll")) {
            removeAll(args, callbackContext);
            return true;
        } else if (action.equals("tip")) {
            tip(args, callbackContext);
            return true;
        } else if (action.equals("tipLong")) {
            tipLong(args, callbackContext);
            return true;
        } else if (action.equals("getAppInfo")) {
            getAppInfo(callbackContext);
            return true;
        } else if (action.equals("getHcmobileValues")) {
            getHcmobileValues(args, callbackContext);
            return true;
        } else if (action.equals("getHcmobileValue")) {
            getHcmobileValue(args, callbackContext);
            return true;
        } else if (action.equals("hcmobileContains")) {
            hcmobileContains(args, callbackContext);
            return true;
        } else if (action.equals("putHcmobileValues")) {
            putHcmobileValues(args, callbackContext);
            return true;
        } else if (action.equals("hcmobileRemove")) {
            hcmobileRemove(args, callbackContext);
            return true;
        } else if (action.equals("hcmobileRemoveAll")) {
            hcmobileRemoveAll(args, callbackContext);
            return true;
        } else if (action.equals("close")) {
            this.close();
            return false;
        }
        return false;
    }

    public void getValues(JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (sharedPreferences == null) {
            sharedPreferences = HcmobileApp.getApplication().getSharedPreferences(
                    SHARE_NAME,
                    Context.MODE_PRIVATE);
        }
        JSONObject values = new JSONObject();
        // Copies every stored entry into one JSONObject keyed by preference name, so the callback
        // gets a single object, empty when nothing is stored.
        Map<String, ?> result = sharedPreferences.getAll();
        for (String key : result.keySet()) {
            values.put(key, result.get(key));
        }
        callbackContext.success(values);
    }

    public void getValue(JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (sharedPreferences == null) {
            sharedPreferences = HcmobileApp.getApplication().getSharedPreferences(
                    SHARE_NAME,
                    Context.MODE_PRIVATE);
        }
        // Stays null when args is empty or the key is absent. The loop reads result.get(key) on
        // each pass and stops on meeting the key, so the final value equals a direct lookup.
        // Example: with {"a":1,"b":true} stored, key "b" gives true and key "c" gives null after
        // scanning both.
        Object value = null;
        if (args.length() > 0) {

            String key = args.getString(0);
            Map<String, ?> result = sharedPreferences.getAll();

            for (String field : result.keySet()) {
                value = result.get(key);
                if (key.equals(field)) {
                    break;
                }
            }
        }
        // The reply type follows the stored class. Null goes out as a null string, Boolean and
        // Float as plugin results of that type, and Integer through success. A Double is narrowed
        // to float, and any other class reaches the String cast.
        if (value == null) {
            callbackContext.success((String) null);
        } else if (value.getClass().equals(String.class)) {
            callbackContext.success((String) value);

        } else if (value.getClass().equals(Boolean.class)) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, (Boolean) value));

        } else if (value.getClass().equals(Integer.class)) {
            callbackContext.success((Integer) value);

        } else if (value.getClass().equals(Float.class)) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, (Float) value));

        } else if (value.getClass().equals(Double.class)) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ((Double) value).floatValue()));
        } else {
            callbackContext.success((String) value);
        }
    }

    /**
     * Answers false when no key is passed, instead of calling args.getString on an empty array.
     */
    public void contains(JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (sharedPreferences == null) {
            sharedPreferences = HcmobileApp.getApplication().getSharedPreferences(
                    SHARE_NAME,
                    Context.MODE_PRIVATE);
        }
        if (args.length() > 0) {

            String key = args.getString(0);
            boolean contains = sharedPreferences.contains(key);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, contains));

        } else {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, false));
        }
    }

    /**
     * Parses each element of args as a JSON object and stages all its keys in one editor, so a
     * later element overwrites an earlier one with the same key. All staged edits are committed
     * once at the end, and the commit result is sent as a boolean.
     */
    public void putValues(JSONArray args, CallbackContext callbackContext) {
        if (sharedPreferences == null) {
            sharedPreferences = HcmobileApp.getApplication().getSharedPreferences(
                    SHARE_NAME,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();

        for (int i = 0, size = args.length(); i < size; i++) {
            try {
                // Works whether the element is a JSONObject or a string of JSON text, since
                // toString yields JSON text either way. Text that is not an object makes the
                // JSONObject constructor throw.
                String value = args.get(i).toString();
                JSONObject json = new JSONObject(value);
                Iterator<String> keys = json.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    Object any = json.get(key);
                    // Uses exact class checks rather than instanceof. org.json reads a whole
                    // number that fits an int as Integer, a larger one as Long, and a decimal as
                    // Double. Example: {"n":5} stores int 5, while {"n":3000000000} reaches the
                    // last branch and stores the text "3000000000".
                    if (any.getClass().equals(String.class)) {
                        editor.putString(key, (String) any);

                    } else if (any.getClass().equals(Boolean.class)) {
                        editor.putBoolean(key, (Boolean) any);

                    } else if (any.getClass().equals(Integer.class)) {
                        editor.putInt(key, (Integer) any);

                    } else if (any.getClass().equals(Float.class)) {
                        editor.putFloat(key, (Float) any);

                    } else if (any.getClass().equals(Double.class)) {

                        // Narrows a Double by reparsing its decimal text as a float, which loses
                        // precision: 3.141592653589793 is stored as 3.1415927f, and getValue later
                        // returns it as a Float.
                        String doubleString = String.valueOf(any);
                        Float f = Float.valueOf(doubleString);
                        editor.putFloat(key, f);
                    } else {
                        // A long, a nested object or array is kept as its JSON text; null removes
                        // the key, so it reads back as null.
                        editor.putString(key, JSONObject.NULL.equals(any) ? null : any.toString());
                    }
                }
            } catch (Exception e) {
                // At the first failing element the error callback is sent and later elements are
                // skipped. Keys already staged, including any from the failing element before it
                // threw, are still committed below, and a success result follows.
                e.printStackTrace();
                callbackContext.error(e.toString());
                break;
            }
        }

        // commit writes synchronously and reports whether the write reached storage. It runs even
        // when args is empty.
        boolean isSuccess = editor.commit();
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, isSuccess));
    }

    /**
     * Removes only the key named by the first argument. With no args nothing is staged, but the
     * commit result is still sent.
     */
    public void remove(JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (sharedPreferences == null) {
            sharedPreferences = HcmobileApp.getApplication().getSharedPreferences(
                    SHARE_NAME,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (args.length() > 0) {
            editor.remove(args.getString(0));
        }
        boolean isSuccess = editor.commit();
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, isSuccess));
    }

    /**
     * Clears every entry of this store only; args are ignored and the other store is untouched.
     */
    public void removeAll(JSONArray args, CallbackContext callbackContext) {
        if (sharedPreferences == null) {
            sharedPreferences = HcmobileApp.getApplication().getSharedPreferences(
                    SHARE_NAME,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.clear();

        boolean isSuccess = editor.commit();
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, isSuccess));
    }

    /**
     * Shows args[0] as a short toast on the application context. With no args, getString throws a
     * JSONException out through execute before any callback is sent. The null check lets callers
     * invoke it without a callback.
     */
    public void tip(JSONArray args, CallbackContext callbackContext) throws JSONException {

        String tipString = args.getString(0);
        Toast.makeText(HcmobileApp.getApplication(),
                tipString, Toast.LENGTH_SHORT).show();

        if (callbackContext != null) {
            callbackContext.success();
        }
    }

    /**
     * Same as tip, but with LENGTH_LONG duration.
     */
    public void tipLong(JSONArray args, CallbackContext callbackContext) throws JSONException {
        String tipString = args.getString(0);
        Toast.makeText(HcmobileApp.getApplication(),
                tipString, Toast.LENGTH_LONG).show();

        if (callbackContext != null) {
            callbackContext.success();
        }
    }

    /**
     * Finds this process among the running processes by pid and uses its process name as the
     * package name for the label and versionName lookups. If that name is not an installed
     * package, NameNotFoundException turns into an ERROR result. If no entry matches the pid,
     * nothing is sent.
     */
    private void getAppInfo(CallbackContext callbackContext) throws JSONException {
        int pid = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager) cordova.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = null;


        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                packageName = appProcess.processName;
                PackageManager pm = cordova.getActivity().getPackageManager();

                try {
                    String name = pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();

                    String version = pm.getPackageInfo(packageName, 0).versionName;

                    JSONObject result = new JSONObject();
                    result.put("id", packageName);
                    result.put("name", name);
                    result.put("version", version);

                    // isRelease is false exactly when the activity's own ApplicationInfo carries
                    // FLAG_DEBUGGABLE; the looked-up package is not consulted for this.
                    if ((cordova.getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                        result.put("isRelease", false);
                    } else {
                        result.put("isRelease", true);
                    }
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
                    callbackContext.sendPluginResult(pluginResult);

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, e.getMessage().toString());
                    callbackContext.sendPluginResult(pluginResult);
                }
            }
        }
    }

    /**
     * Same as getValues, but reading the SHARE_NAME_FOR_PLATFORM store.
     */
    public void getHcmobileValues(JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (sharedPreferencesHCM == null) {
            sharedPreferencesHCM = HcmobileApp.getApplication().getSharedPreferences(
                    SHARE_NAME_FOR_PLATFORM,
                    Context.MODE_PRIVATE);
        }
        JSONObject values = new JSONObject();
        Map<String, ?> result = sharedPreferencesHCM.getAll();
        for (String key : result.keySet()) {
            values.put(key, result.get(key));
        }
        callbackContext.success(values);
    }

    /**
     * Mirrors getValue on the platform store, with the same key loop, null reply and type mapping,
     * including a Double narrowed to float.
     */
    public void getHcmobileValue(JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (sharedPreferencesHCM == null) {
            sharedPreferencesHCM = HcmobileApp.getApplication().getSharedPreferences(
                    SHARE_NAME_FOR_PLATFORM,
                    Context.MODE_PRIVATE);
        }
        Object value = null;
        if (args.length() > 0) {

            String key = args.getString(0);
            Map<String, ?> result = sharedPreferencesHCM.getAll();

            for (String field : result.keySet()) {
                value = result.get(key);
                if (key.equals(field)) {
                    break;
                }
            }
        }
        if (value == null) {
            callbackContext.success((String) null);
        } else if (value.getClass().equals(String.class)) {
            callbackContext.success((String) value);

        } else if (value.getClass().equals(Boolean.class)) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, (Boolean) value));

        } else if (value.getClass().equals(Integer.class)) {
            callbackContext.success((Integer) value);

        } else if (value.getClass().equals(Float.class)) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, (Float) value));

        } else if (value.getClass().equals(Double.class)) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ((Double) value).floatValue()));
        } else {
            callbackContext.success((String) value);
        }
    }

    /**
     * Mirrors contains on the platform store, answering false when no key is passed.
     */
    public void hcmobileContains(JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (sharedPreferencesHCM == null) {
            sharedPreferencesHCM = HcmobileApp.getApplication().getSharedPreferences(
                    SHARE_NAME_FOR_PLATFORM,
                    Context.MODE_PRIVATE);
        }
        if (args.length() > 0) {

            String key = args.getString(0);
            boolean contains = sharedPreferencesHCM.contains(key);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, contains));

        } else {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, false));
        }
    }

    /**
     * Mirrors putValues on the platform store. It uses the same type conversion, stops at the
     * first failing element and commits once.
     */
    public void putHcmobileValues(JSONArray args, CallbackContext callbackContext) {
        if (sharedPreferencesHCM == null) {
            sharedPreferencesHCM = HcmobileApp.getApplication().getSharedPreferences(
                    SHARE_NAME_FOR_PLATFORM,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sharedPreferencesHCM.edit();

        for (int i = 0, size = args.length(); i < size; i++) {
            try {
                String value = args.get(i).toString();
                JSONObject json = new JSONObject(value);
                Iterator<String> keys = json.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    Object any = json.get(key);
                    if (any.getClass().equals(String.class)) {
                        editor.putString(key, (String) any);

                    } else if (any.getClass().equals(Boolean.class)) {
                        editor.putBoolean(key, (Boolean) any);

                    } else if (any.getClass().equals(Integer.class)) {
                        editor.putInt(key, (Integer) any);

                    } else if (any.getClass().equals(Float.class)) {
                        editor.putFloat(key, (Float) any);

                    } else if (any.getClass().equals(Double.class)) {

                        String doubleString = String.valueOf(any);
                        Float f = Float.valueOf(doubleString);
                        editor.putFloat(key, f);
                    } else {
                        // A long, a nested object or array is kept as its JSON text; null removes
                        // the key, so it reads back as null.
                        editor.putString(key, JSONObject.NULL.equals(any) ? null : any.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error(e.toString());
                break;
            }
        }

        boolean isSuccess = editor.commit();
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, isSuccess));
    }

    /**
     * Mirrors remove on the platform store, removing only the first argument's key.
     */
    public void hcmobileRemove(JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (sharedPreferencesHCM == null) {
            sharedPreferencesHCM = HcmobileApp.getApplication().getSharedPreferences(
                    SHARE_NAME_FOR_PLATFORM,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sharedPreferencesHCM.edit();

        if (args.length() > 0) {
            editor.remove(args.getString(0));
        }
        boolean isSuccess = editor.commit();
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, isSuccess));
    }

    /**
     * Mirrors removeAll, clearing only the platform store.
     */
    public void hcmobileRemoveAll(JSONArray args, CallbackContext callbackContext) {
        if (sharedPreferencesHCM == null) {
            sharedPreferencesHCM = HcmobileApp.getApplication().getSharedPreferences(
                    SHARE_NAME_FOR_PLATFORM,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sharedPreferencesHCM.edit();

        editor.clear();

        boolean isSuccess = editor.commit();
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, isSuccess));
    }

    /**
     * Finishes the hosting activity; execute still returns false after this.
     */
    private void close() {
        cordova.getActivity().finish();
    }

}
