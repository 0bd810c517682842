/*
 * Hosts Apache Cordova plugins inside a Weex module, so Weex JavaScript can call them through the
 * exported excute method and get results back through a JSCallback. The constructor reads the
 * app's Cordova config.xml into entryMap, and init() then loads the plugins marked onload, while
 * the rest are loaded lazily by getPlugin on first use. Plugins get a CordovaInterface and a
 * CordovaWebView built here, both reading the bound Weex instance at call time. Activity
 * lifecycle, intent, configuration and activity-result events reaching the module are passed to
 * the plugins already loaded in pluginMap.
 */
package com.lorsabex.hcmobile.plugins.map.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;

import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.plugins.map.module.CHModule;
import com.lorsabex.hcmobile.util.FileUtil;
import com.lorsabex.hcmobile.util.Util;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.ICordovaCookieManager;
import org.apache.cordova.LOG;
import org.apache.cordova.MissPlugin;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

/**
 * A Weex module that acts as a Cordova plugin manager, with plugin results wrapped by
 * CordovaToWeexBridge.
 */
public class CordovaForWeexPluginManager extends CHModule {
    private static String TAG = "PluginManager_Weex_To_Cordova";
    /**
     * Stays false until init() runs; setPluginEntries checks it to decide whether loaded plugins
     * must be torn down and restarted around a reload.
     */
    private boolean isInitialized;
    /**
     * The plugin most recently passed to setActivityResultCallback, and the only one
     * onActivityResult reaches; each registration replaces it and it is never cleared afterwards.
     */
    private CordovaPlugin cordovaPluginForActivityResult;

    /**
     * Gives plugins the Weex instance's context as their Activity, so the context must be an
     * AppCompatActivity for getActivity to succeed.
     */
    private final CordovaInterface ctx;
    /**
     * A minimal web view handed to plugins at initialization: its methods do nothing or return
     * null or false, so getPreferences gives plugins null preferences.
     */
    private final CordovaWebView app;
    /**
     * Maps service name to its loaded plugin, or to null for a known service not loaded yet;
     * insertion order decides the order lifecycle events reach plugins.
     */
    private final LinkedHashMap<String, CordovaPlugin> pluginMap;
    /**
     * Every registered service entry by name, kept across init() so plugins can be recreated from
     * it.
     */
    private final LinkedHashMap<String, PluginEntry> entryMap;

    public CordovaForWeexPluginManager() {
        super();
        // Each method reads mWXSDKInstance when called, so these return null until the module is
        // bound to a Weex instance.
        ctx = new CordovaInterface() {
            @Override
            public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
                // The plugin is recorded before the launch so onActivityResult can route the
                // answer back to it; with no activity it stays recorded but nothing starts.
                setActivityResultCallback(command);
                Activity activity = mWXSDKInstance == null ? null : (Activity) mWXSDKInstance.getContext();
                if (activity != null) {
                    activity.startActivityForResult(intent, requestCode);
                }
            }

            @Override
            public void setActivityResultCallback(CordovaPlugin plugin) {
                cordovaPluginForActivityResult = plugin;
            }

            @Override
            public AppCompatActivity getActivity() {
                return mWXSDKInstance == null ? null : (AppCompatActivity) mWXSDKInstance.getContext();
            }

            @Override
            public Context getContext() {
                return mWXSDKInstance == null ? null : mWXSDKInstance.getContext();
            }

            @Override
            public Object onMessage(String id, Object data) {
                return null;
            }

            @Override
            public ExecutorService getThreadPool() {
                // Plugins that move work off the caller thread share the application's pool.
                return HcmobileApp.getThreadPool();
            }

            // Permission requests are not forwarded anywhere, and hasPermission below reports
            // every permission as granted.
            @Override
            public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
            }

            @Override
            public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
            }


            @Override
            public boolean hasPermission(String permission) {
                return true;
            }
        };

        app = new CordovaWebView() {
            @Override
            public void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences) {

            }

            @Override
            public CordovaPreferences getPreferences() {
                return null;
            }

            @Override
            public ICordovaCookieManager getCookieManager() {
                return null;
            }

            @Override
            public String getUrl() {
                return null;
            }

            @Override
            public Context getContext() {
                return mWXSDKInstance == null ? null : (Activity) mWXSDKInstance.getContext();
            }

            @Override
            public void loadUrlIntoView(String url, boolean recreatePlugins) {

            }

            public void loadUrlIntoViewContent(String contentBeforeOnApready, boolean val1, int waitForBeforeLoadLength) {

            }

            @Override
            public void loadUrl(String url) {

            }

            @Override
            public void stopLoading() {

            }

            @Override
            public void showWebPage(String url, boolean openExternal, boolean clearHistory, Map<String, Object> params) {

            }

            @Override
            public boolean canGoBack() {
                return false;
            }

            @Override
            public boolean backHistory() {
                return false;
            }

            @Override
            public View getView() {
                return null;
            }

            @Override
            public CordovaWebViewEngine getEngine() {
                return null;
            }

            @Override
            public CordovaResourceApi getResourceApi() {
                return null;
            }

            @Override
            public void clearHistory() {

            }

            @Override
            public void clearCache() {

            }

            @Override
            public void clearCache(boolean b) {

            }

            @Override
            public void handlePause(boolean keepRunning) {

            }

            @Override
            public void handleResume(boolean keepRunning) {

            }

            @Override
            public void handleStart() {

            }

            @Override
            public void handleStop() {

            }

            @Override
            public void handleDestroy() {

            }

            @Override
            public Object postMessage(String id, Object data) {
                return null;
            }

            @Override
            public boolean isInitialized() {
                return false;
            }

            @Override
            public void sendJavascript(String statement) {

            }

            @Override
            public void sendPluginResult(PluginResult cr, String callbackId) {

            }

            @Override
            public PluginManager getPluginManager() {
                // Plugins that ask the web view for its plugin manager get null, not this object.
                return null;
            }

            @Override
            public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {

            }

            @Override
            public void hideCustomView() {

            }

            @Override
            public boolean isCustomViewShowing() {
                return false;
            }

            @Override
            public boolean isButtonPlumbedToJs(int keyCode) {
                return false;
            }

            @Override
            public void setButtonPlumbedToJs(int keyCode, boolean override) {

            }

            @Override
            public void onNewIntent(Intent intent) {

            }
        };

        this.pluginMap = new LinkedHashMap<String, CordovaPlugin>();
        this.entryMap = new LinkedHashMap<String, PluginEntry>();

        // isInitialized is still false here, so setPluginEntries only registers the entries and
        // loads nothing until init().
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(HcmobileApp.getApplication());
        setPluginEntries(parser.getPluginEntries());
    }


    /**
     * When already initialized, loaded plugins get onPause and onDestroy and both maps are emptied
     * before the new entries go in, then onload plugins are started again.
     */
    private void setPluginEntries(Collection<PluginEntry> pluginEntries) {
        if (isInitialized) {
            onActivityPause();
            onActivityDestroy();
            pluginMap.clear();
            entryMap.clear();
        }
        for (PluginEntry entry : pluginEntries) {
            addService(entry);
        }
        if (isInitialized) {
            startupPlugins();
        }
    }

    /**
     * Loaded plugins are paused, destroyed and dropped while entryMap is kept, so a second call
     * recreates every onload plugin from its entry.
     */
    public void init() {
        LOG.d(TAG, "init()");
        isInitialized = true;
        onActivityPause();
        onActivityDestroy();
        pluginMap.clear();
        startupPlugins();
    }

    /**
     * Onload entries are built now through getPlugin; the rest get a null placeholder that the
     * lifecycle loops skip and getPlugin replaces on first use.
     */
    private void startupPlugins() {
        for (PluginEntry entry : entryMap.values()) {
            if (entry.onload) {
                getPlugin(entry.service);
            } else {
                pluginMap.put(entry.service, null);
            }
        }
    }

    /**
     * Receives a request for execution and fulfills it by finding the appropriate
     * plugin and calling its execute method. Errors are reported through the callback.
     *
     * @param service  String containing the service to run
     * @param action   String containing the action that the class is supposed to perform. This is
     *                 passed to the plugin execute method and it is up to the plugin developer
     *                 how to deal with it.
     * @param args     String containing any arguments to be passed to the plugin execute method.
     * @param callback JS callback to send a response
     */
    @JSMethod
    public void excute(String service, String action, String args, JSCallback callback) {
        // Each call gets its own bridge, so every result of this call goes to this callback only.
        CordovaToWeexBridge callbackContext = new CordovaToWeexBridge(callback);
        // Loads the plugin on demand; an unknown service comes back null and is answered with
        // CLASS_NOT_FOUND_EXCEPTION.
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            LOG.d(TAG, "exec() call to unknown plugin: " + service);
            PluginResult cr = new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION);
            callbackContext.sendPluginResult(cr);
            return;
        }
        try {
            long pluginStartTime = System.currentTimeMillis();
            // The string form of execute, which in CordovaPlugin parses args as a JSON array, for
            // example "[1,\"a\"]", before running the action.
            boolean wasValidAction = plugin.execute(action, args, callbackContext);
            long duration = System.currentTimeMillis() - pluginStartTime;

            // Only a warning: a call that takes 45 ms is logged because it exceeds 30 ms, and its
            // result is still delivered normally.
            if (duration > 30) {
                LOG.w(TAG, "THREAD WARNING: exec() call to " + service + "." + action + " blocked the main thread for " + duration + "ms. Plugin should use CordovaInterface.getThreadPool().");
            }
            // false means the plugin does not know the action, so the caller gets INVALID_ACTION
            // instead of waiting forever.
            if (!wasValidAction) {
                PluginResult cr = new PluginResult(PluginResult.Status.INVALID_ACTION);
                callbackContext.sendPluginResult(cr);
            }
        } catch (JSONException e) {
            // Raised when args are not valid JSON or the plugin fails to read them.
            PluginResult cr = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
            callbackContext.sendPluginResult(cr);
        } catch (Exception e) {
            LOG.e(TAG, "Uncaught exception from plugin", e);
            // error() on CallbackContext sends an ERROR result through the bridge's
            // sendPluginResult, carrying the exception message.
            callbackContext.error(e.getMessage());
        }
    }

    @JSMethod
    public void getFileStringContent(String fileName, JSCallback callback) {
        // Looks in the app's assets under www, so fileName is relative to that folder.
        String path = Util.pathAppend("www", fileName);
        String content = FileUtil.readAssetFileAsString(HcmobileApp.getApplication(), path);
        // A missing or empty file is answered with the text "no find file" instead of its content.
        if (!TextUtils.isEmpty(content)) {
            callback.invoke(content);
        } else {
            callback.invoke("no find file");
        }
    }


    /**
     * Get the plugin object that implements the service.
     * If the plugin object does not already exist, then create it.
     * If the service doesn't exist, then return null.
     *
     * @param service The name of the service.
     * @return CordovaPlugin or null
     */
    public CordovaPlugin getPlugin(String service) {
        // A null placeholder is treated like a missing plugin, so the lookup falls through to
        // entryMap and the plugin is created and cached.
        CordovaPlugin plugin = pluginMap.get(service);
        if (plugin == null) {
            PluginEntry entry = entryMap.get(service);
            if (entry == null) {
                return null;
            }
            // An entry built with a plugin instance is used as is, and only entries with just a
            // class name are instantiated by reflection.
            plugin = entry.plugin;
            if (plugin == null) {
                plugin = instantiatePlugin(entry.pluginClass);
            }
            // Each plugin is initialized once with its service name, ctx and app before it is
            // cached, so later lookups skip this step.
            plugin.privateInitialize(service, ctx, app, app.getPreferences());
            pluginMap.put(service, plugin);
        }
        return plugin;
    }

    /**
     * The entry is not onload and carries no instance, so the plugin is only created on the first
     * excute or getPlugin; a plugin already cached under the same name keeps being returned.
     */
    public void addService(String service, String pluginClass) {
        PluginEntry entry = new PluginEntry(service, pluginClass, false);
        addService(entry);
    }

    /**
     * A later entry with the same service replaces the earlier one in entryMap; an entry with a
     * prebuilt instance is initialized and cached at once.
     */
    private void addService(PluginEntry entry) {
        entryMap.put(entry.service, entry);
        if (entry.plugin != null) {
            entry.plugin.privateInitialize(entry.service, ctx, app, app.getPreferences());
            pluginMap.put(entry.service, entry.plugin);
        }
    }

    /**
     * Builds a plugin from its class name; any exception while loading or constructing yields a
     * MissPlugin carrying that name, and a class that is not a CordovaPlugin yields null.
     */
    private CordovaPlugin instantiatePlugin(String className) {
        CordovaPlugin ret = null;
        try {
            Class<?> clazz = null;
            if (className != null && !"".equals(className)) {
                clazz = Class.forName(className);
            }
            if (clazz != null & CordovaPlugin.class.isAssignableFrom(clazz)) {
                Class<? extends CordovaPlugin> pluginClass = (Class<? extends CordovaPlugin>) clazz;
                ret = pluginClass.newInstance();
            }
        } catch (Exception e) {
            Log.d("hcdebug", "Error adding plugin " + className + ".");
            ret = new MissPlugin(className);
        }
        return ret;
    }

    public void onNewIntent(Intent intent) {
        for (CordovaPlugin plugin : pluginMap.values()) {
            if (plugin != null) {
                plugin.onNewIntent(intent);
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (CordovaPlugin plugin : pluginMap.values()) {
            if (plugin != null) {
                plugin.onConfigurationChanged(newConfig);
            }
        }
    }

    /**
     * Collects the saved state of every loaded plugin, keyed by its service name.
     */
    public Bundle onSaveInstanceState() {
        Bundle state = new Bundle();
        for (CordovaPlugin plugin : pluginMap.values()) {
            if (plugin != null) {
                Bundle pluginState = plugin.onSaveInstanceState();
                if (pluginState != null) {
                    // Each plugin's state is stored under its service name, and a plugin returning
                    // null adds nothing.
                    state.putBundle(plugin.getServiceName(), pluginState);
                }
            }
        }
        return state;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.e("hcdebug", "actvity _ result _ intent");
        if (cordovaPluginForActivityResult != null) {
            cordovaPluginForActivityResult.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
    }

    @Override
    public void onActivityStart() {
        for (CordovaPlugin plugin : pluginMap.values()) {
            if (plugin != null) {
                plugin.onStart();
            }
        }
    }

    @Override
    public void onActivityPause() {
        for (CordovaPlugin plugin : pluginMap.values()) {
            if (plugin != null) {
                // The true argument tells every plugin that multitasking is on.
                plugin.onPause(true);
            }
        }
    }

    @Override
    public void onActivityResume() {
        for (CordovaPlugin plugin : pluginMap.values()) {
            if (plugin != null) {
                plugin.onResume(true);
            }
        }
    }

    @Override
    public void onActivityStop() {
        for (CordovaPlugin plugin : pluginMap.values()) {
            if (plugin != null) {
                plugin.onStop();
            }
        }
    }

    /**
     * Plugins stay in pluginMap after onDestroy; only init and setPluginEntries clear them, right
     * after calling this.
     */
    @Override
    public void onActivityDestroy() {
        for (CordovaPlugin plugin : pluginMap.values()) {
            if (plugin != null) {
                plugin.onDestroy();
            }
        }
    }
}
