package com.lorsabex.hcmobile.plugins.map;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.lorsabex.hcmobile.AppRun;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** The app with its permissions granted, its map screen opened through Map `open`, and Weex's calls. */
class MapRun {
    final AppRun app;

    MapRun() throws Exception {
        // Each test is a new process for Android; the app's static activity list is not.
        java.lang.reflect.Field list = com.lorsabex.hcmobile.HcmobileApp.class.getDeclaredField("sActivityList");
        // getDeclaredField also reaches non-public fields, and setAccessible lets them be read and
        // written.
        list.setAccessible(true);
        ((List<?>) list.get(null)).clear();
        java.lang.reflect.Field current = com.lorsabex.hcmobile.HcmobileApp.class.getDeclaredField("sActivity");
        current.setAccessible(true);
        // The current activity is reset along with the list, so no screen from an earlier test is
        // still current.
        current.set(null, null);
        Application application = RuntimeEnvironment.getApplication();
        // Every permission the manifest requests is granted up front, so no permission prompt
        // stops a test.
        Shadows.shadowOf(application).grantPermissions(application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // AppRun is built only after the reset and the grants, so its start sees both.
        app = new AppRun();
    }

    /** Map `open` of the url, then the map screen Android starts for it. */
    CHMapActivity open(String url) throws Exception {
        AppRun.Answer answer = app.call("Map", "open", new JSONObject().put("url", url).toString());
        // The open counts as started only on this exact message. Anything else fails with the
        // whole answer.
        if (!"intent start success".equals(new JSONObject(answer.message).optString("message"))) {
            throw new AssertionError(answer.toString());
        }
        // The first CHMapActivity among the launched activities is taken.
        for (Activity activity : AppRun.launchStarted()) {
            if (activity instanceof CHMapActivity) {
                return (CHMapActivity) activity;
            }
        }
        throw new AssertionError("no map screen started");
    }

    /** What a Weex page's callback gets, in order. */
    static class Answers implements JSCallback {
        final List<Object> got = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            got.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            // Kept-alive answers are recorded like final ones, so repeated answers land in order.
            got.add(data);
        }

        JSONObject last() throws Exception {
            // This throws when nothing has answered yet. The answer is parsed from its text as
            // JSON.
            return new JSONObject(got.get(got.size() - 1).toString());
        }
    }

    /** module.method(args...) from the map screen's page, through the Weex registration. */
    static Answers weex(CHMapActivity map, String module, String method, Object... args) throws Exception {
        Answers answers = new Answers();
        // The args become the JSONArray Weex hands the module. The idle afterwards runs the
        // main-thread work the call posted, so answers are in before the return.
        map.mWXInstance.callModule(module, method, new JSONArray(java.util.Arrays.asList(args)), answers);
        idle();
        return answers;
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static WXSDKInstance.FiredEvent lastEvent(CHMapActivity map) {
        List<WXSDKInstance.FiredEvent> events = map.mWXInstance.getFiredEvents();
        // Null when nothing has fired yet.
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }
}
