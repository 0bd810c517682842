/*
 * Checks `hcm-amap-multipoint`. Inside an `hcm-amap` view it draws one multipoint overlay with a
 * dot icon from `positionList`, and taps on its items fire selected and deselected events. Outside
 * a map view it keeps the points in its holder and draws nothing.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.MultiPointItem;
import com.amap.api.maps.model.MultiPointOverlay;
import com.lorsabex.hcmobile.plugins.map.MapScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class WXMapMultiPointComponentTest {

    @Test
    public void drawsThePointsAndSelectsThem() throws Exception {
        MapScreen screen = new MapScreen();
        WXMapViewComponent map = screen.make("hcm-amap", null, "{}");
        AMap aMap = map.getHostView().getMap();
        // Three positions go in but only two items come out: the one with latitude 0 is left out,
        // and the order of the rest is kept.
        WXMapMultiPointComponent points = screen.make("hcm-amap-multipoint", map, "{pointColor:" + 0xff0000
                + ", positionList:[{latitude:30.1,longitude:120.1,id:'a'},{latitude:0,longitude:120.2,id:'zero'},{latitude:30.3,longitude:120.3,id:'c'}]}");

        List<MultiPointOverlay> overlays = aMap.getOverlays(MultiPointOverlay.class);
        assertEquals(1, overlays.size());
        assertNotNull(overlays.get(0).getOptions().getIcon()); // the dot drawn in pointColor
        List<MultiPointItem> items = overlays.get(0).getItems();
        assertEquals(2, items.size());
        // Each item's title is the point's JSON, so `id` can be read back from it; it is also the
        // `data` of the selected event.
        assertEquals("c", new JSONObject(items.get(1).getTitle()).getString("id"));

        aMap.tapPoint(items.get(0));
        aMap.tapPoint(items.get(1));
        // Tapping a second item deselects the first before selecting the new one.
        assertEquals(Arrays.asList("selected", "deselected", "selected"), screen.events(points));
        assertEquals(items.get(1).getTitle(), screen.last(points, "selected").get("data"));
    }

    @Test
    public void outsideAMapViewKeepsThePointsAndDrawsNothing() throws Exception {
        MapScreen screen = new MapScreen();
        WXMapMultiPointComponent points = screen.make("hcm-amap-multipoint", null, "{pointColor:" + 0xff0000
                + ", positionList:[{latitude:30.1,longitude:120.1,id:'a'}]}");
        // With no map view the holder still keeps the single point.
        assertEquals(1, points.getMapHolder().size());
    }
}
