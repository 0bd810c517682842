package com.lorsabex.hcmobile;

import android.app.Activity;
import android.os.Looper;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.List;

/**
 * The start command (README): starts the app under Robolectric, prints the page it opened, then
 * runs the lines of the file named by -Dcalls, printing each callback's answers. After each line the
 * activities the app asked to start are opened, as Android would. Lines:
 * <pre>
 * Service action [json args]                    a page call through MainActivity's PluginManager
 * weex-module module method [json args]         Weex's part: module.method(args...) on the open map
 *                                               screen's instance (each JSCallback parameter prints
 *                                               its invokes), then the events fired
 * weex-component name [parentRef] {json props}  Weex's part: the registered component made in the
 *                                               open map screen's instance (as a child of parentRef,
 *                                               else of the root) with its props, then the events fired
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {

    @Test
    public void run() throws Exception {
        // The user answers yes to the permissions the app asks for.
        android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
        String[] permissions = application.getPackageManager().getPackageInfo(application.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissions != null) {
            Shadows.shadowOf(application).grantPermissions(permissions);
        }
        AppRun app = new AppRun();
        System.out.println("opened " + app.activity.mSystemWebView.getUrl());
        String calls = System.getProperty("calls");
        if (calls == null || calls.isEmpty()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(calls))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                int events = mapEventCount();
                if (line.startsWith("weex-module ")) {
                    try {
                        weexModule(line.split("\\s+", 4));
                    } catch (Exception e) {
                        System.out.println("  failed " + (e.getCause() != null ? e.getCause() : e));
                    }
                } else {
                    String[] parts = line.split("\\s+", 3);
                    String id = app.exec(parts[0], parts[1], parts.length > 2 ? parts[2] : "[]");
                    for (AppRun.Answer answer : app.await(id, Integer.MAX_VALUE, 1500)) {
                        System.out.println("  " + answer);
                    }
                }
                printEvents(events);
                for (Activity opened : AppRun.launchStarted()) {
                    System.out.println("  started " + opened.getClass().getName());
                }
            }
        }
    }

    /** The Weex instance of the newest open map screen. */
    static WXSDKInstance mapInstance() throws Exception {
        for (Activity activity : HcmobileApp.getActivityList()) {
            if (activity instanceof com.lorsabex.hcmobile.plugins.map.CHAbsMapActivity) {
                Field field = com.lorsabex.hcmobile.plugins.map.CHAbsMapActivity.class.getDeclaredField("mWXInstance");
                field.setAccessible(true);
                return (WXSDKInstance) field.get(activity);
            }
        }
        throw new IllegalStateException("no map screen open (Map open [...] first)");
    }

    /** The number of events the open map screen has fired, 0 when none is open. */
    private static int mapEventCount() throws Exception {
        return mapOpen() ? mapInstance().getFiredEvents().size() : 0;
    }

    private static boolean mapOpen() {
        for (Activity activity : HcmobileApp.getActivityList()) {
            if (activity instanceof com.lorsabex.hcmobile.plugins.map.CHAbsMapActivity) {
                return true;
            }
        }
        return false;
    }

    private static void printEvents(int from) throws Exception {
        if (mapOpen()) {
            List<WXSDKInstance.FiredEvent> fired = mapInstance().getFiredEvents();
            for (int i = from; i < fired.size(); i++) {
                System.out.println("  event " + fired.get(i));
            }
        }
    }

    private void weexModule(String[] parts) throws Exception {
        WXSDKInstance instance = mapInstance();
        final int[] count = {0};
        instance.callModule(parts[1], parts[2], new JSONArray(parts.length > 3 ? parts[3] : "[]"), new JSCallback() {
            @Override
            public void invoke(Object data) {
                count[0]++;
                System.out.println("  invoke " + data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                count[0]++;
                System.out.println("  invokeAndKeepAlive " + data);
            }
        });
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
