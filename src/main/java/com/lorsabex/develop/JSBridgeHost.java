package com.lorsabex.develop;

import android.app.Activity;
import android.app.Application;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;

import com.lorsabex.hcmobile.appplugin.ApplicationObserver;

import org.xmlpull.v1.XmlPullParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates the JSBridge plug-ins that config.xml names (&lt;jsbridge name="..." value="class"/&gt;) when
 * the app starts, calls their onApplicationCreate, and their activity hooks as activities are
 * created, paused and destroyed. JSBridgePlugin looks them up by name.
 */
public class JSBridgeHost extends ApplicationObserver implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "JSBridgeHost";
    private static final Map<String, JSBridge> sBridges = new LinkedHashMap<>();

    @Override
    public void onCreate() {
        Application app = getApplicationContext();
        sBridges.clear();
        int id = app.getResources().getIdentifier("config", "xml", app.getPackageName());
        XmlResourceParser xml = app.getResources().getXml(id);
        try {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && "jsbridge".equals(xml.getName())) {
                    String name = xml.getAttributeValue(null, "name");
                    try {
                        JSBridge bridge = (JSBridge) Class.forName(xml.getAttributeValue(null, "value")).newInstance();
                        bridge.onApplicationCreate(app);
                        sBridges.put(name, bridge);
                    } catch (Exception e) {
                        Log.e(TAG, "cannot create " + name, e);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read config.xml", e);
        } finally {
            xml.close();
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
