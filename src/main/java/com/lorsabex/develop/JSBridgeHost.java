/*
 * Builds a name-to-plug-in registry from paired config lists at start-up, then passes each
 * activity's create, pause and destroy events to every registered plug-in. The static map is the
 * state JSBridgePlugin reads through get, so lookups find plug-ins only after onCreate has run.
 */
package com.lorsabex.develop;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.lorsabex.hcmobile.appplugin.ApplicationObserver;
import com.lorsabex.hcmobile.util.Util;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates the JSBridge plug-ins that config.xml names (&lt;jsbridge name="..." value="class"/&gt;) when
 * the app starts, calls their onApplicationCreate, and their activity hooks as activities are
 * created, paused and destroyed. JSBridgePlugin looks them up by name.
 */
public class JSBridgeHost extends ApplicationObserver implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "JSBridgeHost";
    /**
     * LinkedHashMap keeps config order, so the hooks reach plug-ins in the order config.xml lists
     * them; a repeated name replaces the earlier plug-in in place.
     */
    private static final Map<String, JSBridge> sBridges = new LinkedHashMap<>();

    @Override
    public void onCreate() {
        Application app = getApplicationContext();
        // Cleared so that a second application in the same process, as in tests, starts with no
        // plug-ins left over from the first.
        sBridges.clear();
        List<String> names = Util.getCordovaConfigTagList("jsbridge", "name");
        List<String> classes = Util.getCordovaConfigTagList("jsbridge", "value");
        // Names and classes are paired by index, and any extra entries in the longer list are
        // ignored: 3 names and 2 classes create only 2 plug-ins.
        for (int i = 0; i < names.size() && i < classes.size(); i++) {
            // Any failure, such as an unknown class, one that is not a JSBridge, or an
            // onApplicationCreate that throws, is logged and leaves that name out, so get returns
            // null for it.
            try {
                JSBridge bridge = (JSBridge) Class.forName(classes.get(i)).newInstance();
                bridge.onApplicationCreate(app);
                sBridges.put(names.get(i), bridge);
            } catch (Exception e) {
                Log.e(TAG, "cannot create " + names.get(i), e);
            }
        }
        app.registerActivityLifecycleCallbacks(this);
    }

    /**
     * The plug-in config.xml names so, or null.
     */
    public static JSBridge get(String name) {
        return sBridges.get(name);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (JSBridge bridge : sBridges.values()) {
            bridge.onActivityCreate(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (JSBridge bridge : sBridges.values()) {
            bridge.onActivityPase(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (JSBridge bridge : sBridges.values()) {
            bridge.onActivityDestory(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
