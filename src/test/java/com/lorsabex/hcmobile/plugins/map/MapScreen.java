package com.lorsabex.hcmobile.plugins.map;

import android.os.Looper;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import org.json.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the map screen opened through the app (MapRun) and Weex's part on its instance, as
 * the start command does it: makes a registered component with its props, reads the events fired.
 */
public class MapScreen {
    public final CHMapActivity activity;

    public MapScreen() throws Exception {
        // The map screen is opened on a loopback page. idle(0) then runs the work already due
        // without moving the clock.
        activity = new MapRun().open("http://127.0.0.1/map.js");
        idle(0);
    }

    public WXSDKInstance instance() {
        return activity.mWXInstance;
    }

    /** Makes the component registered as type under parent (the page root when null) with the props. */
    @SuppressWarnings("unchecked")
    public <T extends WXComponent> T make(String type, WXComponent parent, String props) throws Exception {
        // A LinkedHashMap keeps the props in the order the JSON's key iterator gives them.
        Map<String, Object> map = new LinkedHashMap<>();
        JSONObject json = new JSONObject(props);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.get(key));
        }
        // A null parent passes the cast. A parent that is not a WXVContainer throws
        // ClassCastException.
        T component = (T) instance().createComponent(type, (WXVContainer) parent, map);
        idle(0);
        return component;
    }

    /** The types of the events the component fired, in order. */
    public List<String> events(WXComponent component) {
        List<String> types = new ArrayList<>();
        for (WXSDKInstance.FiredEvent event : instance().getFiredEvents()) {
            // Events are matched by ref, so other components' events are skipped.
            if (component.getRef().equals(event.ref)) {
                types.add(event.type);
            }
        }
        return types;
    }

    /** The params of the last event of that type the component fired. */
    public Map<String, Object> last(WXComponent component, String type) {
        Map<String, Object> found = null;
        for (WXSDKInstance.FiredEvent event : instance().getFiredEvents()) {
            if (component.getRef().equals(event.ref) && type.equals(event.type)) {
                // Later matches overwrite earlier ones, so the last wins. Null is returned when
                // there was no match.
                found = event.params;
            }
        }
        return found;
    }

    /** Runs the main thread's due work, ms later. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main thread until done is true (work on background threads posts back to it). */
    public static void until(Callable<Boolean> done) throws Exception {
        // This gives up quietly after 200 rounds, about 4 s of real time and 4 s of looper time,
        // so the caller must assert done itself. The sleep lets background threads run, and
        // idle(20) runs what they posted.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
            idle(20);
        }
    }
}
