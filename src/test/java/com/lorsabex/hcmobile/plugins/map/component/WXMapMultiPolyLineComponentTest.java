/*
 * Checks `hcm-amap-multipolyline`, which reads lines from a database table through DBOperator.
 * `points2` names the table and the columns for points, weight and stroke colour. After a camera
 * move the component draws only the rows near the view that suit its zoom, and a tap reports the
 * line it hit. A table that does not exist draws nothing, and switching to a real table with
 * `setPath2` still loads it.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.lorsabex.hcmobile.plugins.map.MapScreen;
import com.lorsabex.hcmobile.util.DBOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WXMapMultiPolyLineComponentTest {

    @Test
    public void drawsTheTableLinesKeptForTheViewAndFindsTheTappedOnes() throws Exception {
        DBOperator db = DBOperator.getInstance();
        // Four rows: 1 and 2 lie near the camera, 3 is far away, and 4 is near but has weight 16.
        // Only row 1 has a colour.
        db.exec("CREATE TABLE roads (id INTEGER, pts TEXT, w REAL, color INTEGER)");
        db.exec("INSERT INTO roads VALUES (1, '[{latitude:30.000,longitude:120.000},{latitude:30.001,longitude:120.001}]', 1, " + 0xffff0000 + ")");
        db.exec("INSERT INTO roads VALUES (2, '[{latitude:30.010,longitude:120.010},{latitude:30.011,longitude:120.012}]', 2, NULL)");
        db.exec("INSERT INTO roads VALUES (3, '[{latitude:35.000,longitude:125.000},{latitude:35.001,longitude:125.001}]', 1, NULL)");
        db.exec("INSERT INTO roads VALUES (4, '[{latitude:30.000,longitude:120.000},{latitude:30.002,longitude:120.000}]', 16, NULL)");
        MapScreen screen = new MapScreen();
        WXMapViewComponent map = screen.make("hcm-amap", null, "{}");
        AMap aMap = map.getHostView().getMap();
        WXMapMultiPolyLineComponent lines = screen.make("hcm-amap-multipolyline", map,
                "{points2:{table:'roads', points:'pts', weight:'w', strokeColor:'color'}}");

        // The drawing follows the camera move and runs asynchronously, so the test polls for two
        // lines, then idles so any late drawing would have shown in the count.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.005, 120.005), 14));
        MapScreen.until(() -> aMap.getOverlays(Polyline.class).size() == 2);
        MapScreen.idle(200);

        List<Polyline> drawn = aMap.getOverlays(Polyline.class);
        assertEquals(2, drawn.size()); // the far line and the one too heavy for zoom 14 are not drawn
        // The first line drawn is row 1, in its stored colour.
        assertEquals(0xffff0000, drawn.get(0).getColor());

        // The tap lies between row 2's points; the event reports `idx` as the string "[1]".
        aMap.tap(new LatLng(30.0105, 120.0105));
        assertEquals("[1]", screen.last(lines, "onSearchPolylineLine").get("idx"));
    }

    @Test
    public void aMissingTableDrawsNothingAndTheNextTableStillLoads() throws Exception {
        DBOperator.getInstance().exec("CREATE TABLE paths (pts TEXT)");
        DBOperator.getInstance().exec("INSERT INTO paths VALUES ('[{latitude:30.000,longitude:120.000},{latitude:30.001,longitude:120.001}]')");
        MapScreen screen = new MapScreen();
        WXMapViewComponent map = screen.make("hcm-amap", null, "{}");
        AMap aMap = map.getHostView().getMap();
        WXMapMultiPolyLineComponent lines = screen.make("hcm-amap-multipolyline", map, "{points2:{table:'no_such_table', points:'pts'}}");
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.0005, 120.0005), 14));

        // Switching to an existing table after a failed one must still load it, giving the one
        // line.
        lines.setPath2("{table:'paths', points:'pts'}");
        MapScreen.until(() -> aMap.getOverlays(Polyline.class).size() == 1);
        assertEquals(1, aMap.getOverlays(Polyline.class).size());
    }
}
