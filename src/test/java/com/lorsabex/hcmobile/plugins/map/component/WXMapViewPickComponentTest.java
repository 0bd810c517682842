/*
 * Checks hcm-amap-picker, which takes props much like hcm-amap but reads zoomEnabled as the zoom
 * buttons. Once it is built, it reports the centre on every camera move, including a user's drag.
 * Further tests check that showing the position asks for fine location when it is denied, and that
 * a marker's info window comes from the component cached under the marker's id.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import android.Manifest;

import com.amap.api.maps.AMap;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.lorsabex.hcmobile.plugins.map.MapScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WXMapViewPickComponentTest {

    @Test
    public void setsTheMapAndReportsTheCentre() throws Exception {
        MapScreen screen = new MapScreen();
        // Built in one step, so the picker has loaded before the drag below.
        WXMapViewPickComponent picker = screen.make("hcm-amap-picker", null, "{showScale:true, zoomEnabled:false, showCompass:true,"
                + " showUserLocation:true, scrollEnabled:false, marker:[{position:[120.1,30.2],title:'A'}],"
                + " center:{latitude:30.25,longitude:120.15}, zoomLevel:13}");
        AMap aMap = picker.getHostView().getMap();
        UiSettings ui = aMap.getUiSettings();

        assertTrue(ui.scaleControlsEnabled);
        assertFalse(ui.zoomControlsEnabled); // zoomEnabled: the zoom buttons here
        assertTrue(ui.compassEnabled);
        assertTrue(aMap.isMyLocationEnabled());
        assertFalse(ui.scrollGesturesEnabled);
        // The marker position is [longitude, latitude], as in hcm-amap.
        assertEquals(new LatLng(30.2, 120.1), aMap.getOverlays(Marker.class).get(0).getPosition());
        assertEquals(new LatLng(30.25, 120.15), aMap.getCameraPosition().target);
        assertEquals(13f, aMap.getCameraPosition().zoom, 0);

        aMap.drag(new LatLng(30.3, 120.2)); // the map has loaded: the first move after it is reported
        assertEquals("30.3", screen.last(picker, "updateCenterLocation").get("latitude"));
        // Three updateCenterLocation events come before dragend, and the latest carries the
        // dragged latitude 30.3. hcm-amap fires none for a drag.
        assertEquals(Arrays.asList("initCompleted", "updateCenterLocation", "updateCenterLocation", "updateCenterLocation", "dragend"),
                screen.events(picker));
    }

    @Test
    public void asksForLocationWhenItIsNotGranted() throws Exception {
        MapScreen screen = new MapScreen();
        // The denial must be set before the picker is made, so showPositioning finds the
        // permission not granted.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen.make("hcm-amap-picker", null, "{showPositioning:true}");
        // The request goes through the screen's activity, and its permission list must include
        // fine location.
        assertTrue(Arrays.asList(Shadows.shadowOf(screen.activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void showsTheCachedInfoWindowOfAMarker() throws Exception {
        MapScreen screen = new MapScreen();
        WXMapViewPickComponent picker = screen.make("hcm-amap-picker", null, "{marker:[{position:[120.1,30.2],title:'A'}]}");
        WXMapInfoWindowComponent window = screen.make("hcm-amap-info-window", picker, "{}");
        Marker m = picker.getHostView().getMap().getOverlays(Marker.class).get(0);
        // The cache is keyed by marker id. When the marker's info window is shown, the window
        // component's host view is used as that window.
        picker.getCachedInfoWindow().put(m.getId(), window);
        m.showInfoWindow();
        assertSame(window.getHostView(), m.getInfoWindow());
    }
}
