/*
 * Checks that hcm-amap-navi shows its start and target titles and calculates a route whose result
 * reaches a getNaviPath callback on the amap-navi module. It also checks that emulated navigation
 * reports every fifth location to a getLocation callback. The route comes from
 * AMapNavi.setRouteAnswer, and both callbacks are registered through the instance before the
 * component is made, so the first path answer is caught.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import android.widget.EditText;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.lorsabex.hcmobile.plugins.map.MapScreen;
import com.lorsabex.inner_hcmobile.R;
import com.taobao.weex.bridge.JSCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WXMapViewNaviComponentTest {

    /**
     * Both one-shot and keep-alive answers go into the same list, so the counts do not depend on
     * which one the module uses.
     */
    private static JSCallback into(final List<Object> answers) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                answers.add(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                answers.add(data);
            }
        };
    }

    @Test
    public void calculatesTheRouteAndReportsItAndEveryFifthLocation() throws Exception {
        // Seven points, 0.01 degrees apart in both axes, starting at (30.1, 120.1).
        List<NaviLatLng> road = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            road.add(new NaviLatLng(30.1 + i * 0.01, 120.1 + i * 0.01));
        }
        // The staged path has an allTime of 600, which the path answer below must carry.
        AMapNavi.setRouteAnswer(new AMapNaviPath(600, 5000, road));
        MapScreen screen = new MapScreen();
        List<Object> paths = new ArrayList<>();
        List<Object> locations = new ArrayList<>();
        screen.instance().callModule("amap-navi", "getNaviPath", null, into(paths));
        screen.instance().callModule("amap-navi", "getLocation", null, into(locations));

        WXMapViewNaviComponent navi = screen.make("hcm-amap-navi", null, "{apiKey:{android:'key-2'}, emulator:true,"
                + " startLocation:{title:'A',latitude:30.1,longitude:120.1}, targetLocation:{title:'B%E7%82%B9',latitude:30.16,longitude:120.16}}");
        assertEquals("A", ((EditText) navi.getHostView().findViewById(R.id.map_navi_dir_start)).getText().toString());
        assertEquals("B点", ((EditText) navi.getHostView().findViewById(R.id.map_navi_dir_target)).getText().toString());
        assertEquals(1, paths.size());
        // The path answer is a JSON string, with the route's total time under allTime.
        assertEquals(600, new JSONObject((String) paths.get(0)).getInt("allTime"));

        navi.getHostView().findViewById(R.id.map_navi_start_go).performClick();
        // Runs the main-thread work queued by the start button, so the emulated drive has reported
        // its locations before the counts are checked.
        MapScreen.idle(0);
        assertEquals(2, locations.size()); // the 1st and the 6th of 7
        assertEquals(road.get(0).getLatitude(), new JSONObject((String) locations.get(0)).getJSONObject("coord").getDouble("latitude"), 0);
        // The second report is road index 5. Index 10 would be past the seven points, so only two
        // reports come.
        assertEquals(road.get(5).getLatitude(), new JSONObject((String) locations.get(1)).getJSONObject("coord").getDouble("latitude"), 0);
    }
}
