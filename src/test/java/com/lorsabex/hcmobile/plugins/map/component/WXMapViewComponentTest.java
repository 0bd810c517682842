/*
 * Builds an hcm-amap from one prop string and checks that each prop reaches the AMap, its
 * UiSettings, the global API key or the camera. It then replays a drag and touch gestures and
 * checks which events the component fires, and in what order. MapScreen records the events each
 * component fires: events(map) lists their names in order, and last(map, name) gives the data of
 * the latest event with that name.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import android.view.MotionEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.lorsabex.hcmobile.plugins.map.MapScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WXMapViewComponentTest {

    @Test
    public void setsTheMapAndFiresItsEvents() throws Exception {
        MapScreen screen = new MapScreen();
        WXMapViewComponent map = screen.make("hcm-amap", null, "{apiKey:{android:'key-1'}, showTraffic:false, showScale:true,"
                + " zoomEnabled:false, showCompass:true, showPositioning:true, showUserLocation:true, scrollEnabled:false,"
                + " marker:[{position:[120.1,30.2],title:'A'}], center:{latitude:30.25,longitude:120.15}, zoomLevel:12}");
        AMap aMap = map.getHostView().getMap();
        UiSettings ui = aMap.getUiSettings();

        // The android entry of apiKey becomes the global key read through MapsInitializer.
        assertEquals("key-1", MapsInitializer.getApiKey());
        assertFalse(aMap.isTrafficEnabled());
        assertTrue(ui.scaleControlsEnabled);
        assertFalse(ui.zoomGesturesEnabled);
        assertTrue(ui.compassEnabled);
        // showPositioning turns on the location button, and showUserLocation turns on the map's
        // my-location layer.
        assertTrue(ui.myLocationButtonEnabled);
        assertTrue(aMap.isMyLocationEnabled());
        assertFalse(ui.scrollGesturesEnabled);
        List<Marker> markers = aMap.getOverlays(Marker.class);
        assertEquals(1, markers.size());
        // A marker position is [longitude, latitude], so [120.1,30.2] becomes LatLng(30.2, 120.1).
        assertEquals(new LatLng(30.2, 120.1), markers.get(0).getPosition());
        assertEquals("A", markers.get(0).getTitle());
        assertEquals(new LatLng(30.25, 120.15), aMap.getCameraPosition().target);
        assertEquals(12f, aMap.getCameraPosition().zoom, 0);
        // Setting the centre from props fires updateCenterLocation, with the latitude as the
        // string "30.25".
        assertEquals("30.25", screen.last(map, "updateCenterLocation").get("latitude"));

        aMap.drag(new LatLng(30.3, 120.2)); // a user's move: no updateCenterLocation
        // A pointer-down followed by an up counts as a pinch. It adds willZoom and then didZoom,
        // after the dragend from the drag.
        aMap.touch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN, 0, 0, 0));
        aMap.touch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The drag gave dragend but no second updateCenterLocation, so only the first one, from
        // the props, is listed.
        assertEquals(Arrays.asList("initCompleted", "updateCenterLocation", "dragend", "willZoom", "didZoom"), screen.events(map));
        // A second finger's pointer-down carries its pointer index in the action.
        aMap.touch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 0, 0));
        aMap.touch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // subList(5, ...) skips the five events above. The pointer-down with index 1 must still be
        // read as a pinch start.
        assertEquals(Arrays.asList("willZoom", "didZoom"), screen.events(map).subList(5, screen.events(map).size()));
    }
}
