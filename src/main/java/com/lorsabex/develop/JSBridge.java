package com.lorsabex.develop;

import android.app.Activity;
import android.app.Application;

import org.json.JSONArray;

/**
 * A plug-in of the app that the page reaches through the JSBridge Cordova service. The plug-ins
 * named in config.xml (&lt;jsbridge name value&gt;) are created once at app start by JSBridgeHost.
 */
public interface JSBridge {
    /**
     * One page call; the plug-in answers it once through response.
     */
    void execute(String action, JSONArray args, Response response);

    /**
     * Called once, when JSBridgeHost creates the plug-in, before the plug-in can be looked up by
     * name.
     */
    void onApplicationCreate(Application application);

    /**
     * Called for every activity of the app as it is created, not only the Cordova screen.
     */
    void onActivityCreate(Activity activity);

    void onActivityDestory(Activity activity);

    void onActivityPase(Activity activity);
}
