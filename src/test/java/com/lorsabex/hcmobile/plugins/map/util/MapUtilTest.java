/*
 * Tests MapUtil.separate, which keeps the lines in a 3x3 grid of cells around a point, drops
 * overweight ones, orders them lightest first and caps them at 500. It also tests getCenterArea,
 * which gives the indices of lines near a tap. Before each test, MapUtil's private maxScreenPixels
 * is set to 400 by reflection. The camera is then put at (0, 0) at zoom 10 and recorded in
 * HCMapRecord. Every test distance is a fraction of metresPerDegree, so it follows the map's own
 * scale.
 */
package com.lorsabex.hcmobile.plugins.map.util;

import android.app.ActivityManager;
import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.lorsabex.hcmobile.plugins.map.MultiLineObj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The culling of hcm-amap-multipolyline and its tap area, on lines placed around the centre (0, 0). */
@RunWith(RobolectricTestRunner.class)
public class MapUtilTest {
    /**
     * Written into MapUtil's maxScreenPixels, so the culling works on a known pixel width.
     */
    private static final int SCREEN = 400;
    private AMap map;
    private double metresPerDegree;

    @Before
    public void camera() throws Exception {
        // Static state in MapUtil: it is written again before every test, so each test sees 400.
        Field pixels = MapUtil.class.getDeclaredField("maxScreenPixels");
        pixels.setAccessible(true);
        pixels.setInt(null, SCREEN);
        map = new MapView(RuntimeEnvironment.getApplication()).getMap();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 10));
        // The recorded camera is kept in step with the map's camera for MapUtil.
        HCMapRecord.getInstance().recordCurrentPosition(map.getCameraPosition());
        // The 400 pixels times metres per pixel, divided by 111000 metres a degree, gives the
        // screen's span in degrees. Fractions of it are therefore fractions of the screen.
        metresPerDegree = SCREEN * map.getScalePerPixel() / 111000.0;
    }

    /** A line from (lng1, lat1) to (lng2, lat2). */
    private static MultiLineObj line(double weight, double lng1, double lat1, double lng2, double lat2) {
        // LatLng takes latitude first, while this helper takes longitude first.
        MultiLineObj obj = new MultiLineObj(Arrays.asList(new LatLng(lat1, lng1), new LatLng(lat2, lng2)));
        obj.weight = weight;
        return obj;
    }

    @Test
    public void separateKeepsTheLinesOfTheCellsLightestFirst() {
        // 0.82 of the span split in three gives one cell's width, so offsets of -c, 0 and 1.5c
        // land in cells, while 5c does not.
        double c = metresPerDegree * 0.82 / 3; // one of the 3x3 cells
        MultiLineObj corner = line(3, -c, -c, -0.99 * c, -0.99 * c);
        MultiLineObj centre = line(2, 0, 0, 0.01 * c, 0.01 * c);
        // Only its right end, at 1.5c, is inside a cell, and that is enough for it to be kept.
        MultiLineObj rightEndInCell = line(1, 10 * c, 0, 1.5 * c, 0);
        // Inside the centre cell, but weight 11 is over the cut.
        MultiLineObj tooHeavy = line(11, 0, 0, 0.01 * c, 0);
        MultiLineObj outside = line(1, 5 * c, 5 * c, 6 * c, 6 * c);

        List<MultiLineObj> kept = MapUtil.separate(0, 0, map, Arrays.asList(corner, centre, rightEndInCell, tooHeavy, outside));

        // Sorted by weight: 1, 2, 3. tooHeavy and outside are dropped.
        assertEquals(Arrays.asList(rightEndInCell, centre, corner), kept);
    }

    @Test
    public void separateKeepsAtMost500() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Nine cells of 70 lines make 630. A limit of 65 lines a cell would still leave 585, so
        // the total cap of 500 is what is checked.
        memory.totalMem = 8L << 30; // 65 lines a cell
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        double c = metresPerDegree * 0.82 / 3;
        List<MultiLineObj> lines = new ArrayList<>();
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int i = 0; i < 70; i++) {
                    // Each cell gets 70 short lines starting at its own centre (x*c, y*c).
                    lines.add(line(1, x * c, y * c, (x + 0.01) * c, (y + 0.01) * c));
                }
            }
        }

        assertEquals(500, MapUtil.separate(0, 0, map, lines).size());
    }

    @Test
    public void centerAreaFindsTheLinesNearTheTap() {
        // The tap radius as 0.12 of the span, shrunk to 0.9 of it, so the lines placed at 0.5d are
        // well inside.
        double d = metresPerDegree * 0.12 * 0.9; // the tap radius
        List<MultiLineObj> lines = Arrays.asList(
                line(1, 0.5 * d, 0, 20 * d, 0),         // left end in the area
                line(1, 20 * d, 0, 0.5 * d, 0),         // right end in the area
                line(1, 3 * d, 3 * d, 20 * d, 20 * d),  // away
                line(1, -10 * d, 0.5 * d, 10 * d, 0.5 * d)); // passes by the tap

        assertEquals(Arrays.asList(0, 1, 3), MapUtil.getCenterArea(0, 0, map, lines));
    }
}
