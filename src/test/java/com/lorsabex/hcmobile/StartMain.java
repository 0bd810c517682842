/*
 * Drives the app end to end in a Robolectric test: it grants every permission the manifest
 * requests, starts the local mini-program server, boots the app through AppRun, then replays a
 * call script line by line. The first word of each line sends it either to a page plugin call or
 * to the Weex instance of the open map screen. After each line it prints the answers, the fired
 * events and the newly started activities. The map screen is found by walking HcmobileApp's
 * activity list and is read through reflection.
 */
package com.lorsabex.hcmobile;

import android.app.Activity;
import android.os.Looper;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
        // requestedPermissions is null when the manifest asks for none, hence the check below.
        String[] permissions = application.getPackageManager().getPackageInfo(application.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissions != null) {
            Shadows.shadowOf(application).grantPermissions(permissions);
        }
        // Started before AppRun so the app's first page can already be served.
        miniserver.MiniProgramServer.start(8015, new java.io.File("examples/applets")); // config.xml's hc_mobile_server_address
        AppRun app = new AppRun();
        System.out.println("opened " + app.activity.mSystemWebView.getUrl());
        String calls = System.getProperty("calls");
        // Without a calls file the run ends after printing the opened page.
        if (calls == null || calls.isEmpty()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(calls))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped, so scripts can carry
                // comments.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                // The event count is taken before the line runs, so printEvents shows only what
                // this line fired.
                int events = mapEventCount();
                if (line.startsWith("weex-module ")) {
                    try {
                        // The limit of 4 keeps the JSON arguments whole even when they contain
                        // spaces: "weex-module geo locate [1, 2]" gives module geo, method locate
                        // and args "[1, 2]".
                        weexModule(line.split("\\s+", 4));
                    } catch (Exception e) {
                        // A failing Weex line is printed and the script goes on; the cause, when
                        // set, is shown in place of its wrapper.
                        System.out.println("  failed " + (e.getCause() != null ? e.getCause() : e));
                    }
                } else if (line.startsWith("weex-component ")) {
                    try {
                        weexComponent(line.split("\\s+", 3));
                    } catch (Exception e) {
                        System.out.println("  failed " + (e.getCause() != null ? e.getCause() : e));
                    }
                } else {
                    String[] parts = line.split("\\s+", 3);
                    // The first word is the service, the second the action and the rest the JSON
                    // arguments, with [] when they are absent.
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
                // The field is declared on CHAbsMapActivity itself, so it is looked up there and
                // opened with setAccessible for any subclass instance.
                Field field = com.lorsabex.hcmobile.plugins.map.CHAbsMapActivity.class.getDeclaredField("mWXInstance");
                field.setAccessible(true);
                return (WXSDKInstance) field.get(activity);
            }
        }
        throw new IllegalStateException("no map screen open (Map open [...] first)");
    }

    /** The number of events the open map screen has fired, 0 when none is open. */
    private static int mapEventCount() throws Exception {
        // This is 0 with no map screen, so when the line itself opens one, printEvents starts from
        // that screen's first event.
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

    /** Makes the registered component parts[1] with the props (and parent ref) of parts[2]. */
    private void weexComponent(String[] parts) throws Exception {
        WXSDKInstance instance = mapInstance();
        String rest = parts.length > 2 ? parts[2].trim() : "{}";
        WXComponent parent = null;
        // Text not starting with { begins with a parent ref: for the line weex-component marker m1
        // {"x":1}, the rest is split into ref m1 and the props object.
        if (!rest.startsWith("{")) {
            String[] refAndProps = rest.split("\\s+", 2);
            parent = find(instance.getRootComponent(), refAndProps[0]);
            // The ref must name a container already in the tree, since only a container can take
            // the child.
            if (!(parent instanceof WXVContainer)) {
                throw new IllegalArgumentException("no container with ref " + refAndProps[0]);
            }
            rest = refAndProps.length > 1 ? refAndProps[1] : "{}";
        }
        JSONObject json = new JSONObject(rest);
        Map<String, Object> props = new LinkedHashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            props.put(key, json.get(key));
        }
        WXComponent component = instance.createComponent(parts[1], (WXVContainer) parent, props);
        System.out.println("  made " + parts[1] + " ref " + component.getRef());
        // Runs the main looper for about 1.5 s of real time, advancing its clock 20 ms per step,
        // so delayed work posted by the new component runs before the map is inspected.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // With a parent, the parent's view is checked, such as the map a new child went into;
        // otherwise the new component's own view is checked.
        WXComponent holder = parent != null ? parent : component;
        if (holder.getHostView() instanceof com.amap.api.maps.MapView) {
            com.amap.api.maps.AMap map = ((com.amap.api.maps.MapView) holder.getHostView()).getMap();
            Map<String, Integer> overlays = new java.util.TreeMap<>();
            // Counts overlays per simple class name, sorted by the TreeMap: two of class A and one
            // of class B print as {A=2, B=1}.
            for (Object overlay : map.getOverlays(Object.class)) {
                overlays.merge(overlay.getClass().getSimpleName(), 1, Integer::sum);
            }
            System.out.println("  map: camera " + map.getCameraPosition().target + " zoom " + map.getCameraPosition().zoom + ", overlays " + overlays);
        }
    }

    private static WXComponent find(WXComponent component, String ref) {
        // A depth-first search that returns the first component whose ref matches; a null root
        // gives null.
        if (component == null || ref.equals(component.getRef())) {
            return component;
        }
        if (component instanceof WXVContainer) {
            WXVContainer container = (WXVContainer) component;
            for (int i = 0; i < container.getChildCount(); i++) {
                WXComponent found = find(container.getChild(i), ref);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void weexModule(String[] parts) throws Exception {
        WXSDKInstance instance = mapInstance();
        final int[] count = {0};
        // Absent arguments become an empty array, and every invoke or keep-alive invoke on the
        // callback is printed.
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
        // idle runs only tasks already due, so it is repeated for about 1.5 s to let asynchronous
        // module replies arrive before the next line.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
