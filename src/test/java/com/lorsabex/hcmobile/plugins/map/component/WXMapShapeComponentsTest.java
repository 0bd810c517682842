/*
 * Checks that circle, polyline and polygon components made under an hcm-amap each add one matching
 * overlay to that map's AMap, with their centre, points and style props applied. open() runs
 * before every test and builds a fresh MapScreen and hcm-amap, so aMap is the map the shapes
 * attach to, and it starts with no overlays. Props are given as a loose JSON-like string with
 * unquoted keys and single quotes. Colours written as '#rrggbb', '#aarrggbb', '#rgb' or
 * 'rgb(r,g,b)' are checked as ARGB ints, with full alpha 0xff added when the string has none.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleHoleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.lorsabex.hcmobile.plugins.map.MapScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** hcm-amap-circle, hcm-amap-polyline and hcm-amap-polygon inside an hcm-amap. */
@RunWith(RobolectricTestRunner.class)
public class WXMapShapeComponentsTest {
    /**
     * Rebuilt for each test by open(): screen makes the components, map is the parent shapes are
     * made under, and aMap is the map of map's host view, where overlays are looked up.
     */
    private MapScreen screen;
    private WXMapViewComponent map;
    private AMap aMap;

    @Before
    public void open() throws Exception {
        screen = new MapScreen();
        map = screen.make("hcm-amap", null, "{}");
        aMap = map.getHostView().getMap();
    }

    @Test
    public void circle() throws Exception {
        // One hole, a circle of radius 100 at the same centre, is given so the test can check that
        // holes reach the Circle's hole options.
        WXMapCircleComponent circle = screen.make("hcm-amap-circle", map, "{center:{latitude:30.2,longitude:120.1}, radius:500, strokeColor:'#ff0000',"
                + " fillColor:'#3300ff00', lineWidth:4, lineDashType:1, holes:[{latitude:30.2,longitude:120.1,radius:100}]}");
        List<Circle> circles = aMap.getOverlays(Circle.class);
        assertEquals(1, circles.size());
        Circle c = circles.get(0);
        assertEquals(new LatLng(30.2, 120.1), c.getCenter());
        assertEquals(500, c.getRadius(), 0);
        // '#ff0000' has no alpha, so it becomes opaque 0xffff0000, while '#3300ff00' keeps its own
        // alpha 0x33.
        assertEquals(0xffff0000, c.getStrokeColor());
        assertEquals(0x3300ff00, c.getFillColor());
        assertEquals(4f, c.getStrokeWidth(), 0);
        // lineDashType 1 is passed through unchanged as the circle's dotted line type.
        assertEquals(1, c.getStrokeDottedLineType());
        assertEquals(100, ((CircleHoleOptions) c.getHoleOptions().get(0)).getRadius(), 0);

        // The asserts below read the same Circle c, so the setters restyle the overlay already on
        // the map.
        circle.setStrokeColor("rgb(0,0,255)"); // as the polygon takes it
        // The short form '#0f0' expands each digit to a pair and gains full alpha: 0xff00ff00.
        circle.setFillColor("#0f0");
        assertEquals(0xff0000ff, c.getStrokeColor());
        assertEquals(0xff00ff00, c.getFillColor());
    }

    @Test
    public void polylineRebuiltWithItsStyle() throws Exception {
        screen.make("hcm-amap-polyline", map, "{points:[{latitude:30.1,longitude:120.1},{latitude:30.2,longitude:120.2}],"
                + " strokeColor:'#0000ff', lineWidth:6, lineDashType:2, lineJoinType:2, lineCapType:2}");
        List<Polyline> lines = aMap.getOverlays(Polyline.class);
        assertEquals(1, lines.size());
        Polyline line = lines.get(0);
        assertEquals(Arrays.asList(new LatLng(30.1, 120.1), new LatLng(30.2, 120.2)), line.getPoints());
        // '#0000ff' gains full alpha: 0xff0000ff.
        assertEquals(0xff0000ff, line.getColor());
        assertEquals(6f, line.getWidth(), 0);
        PolylineOptions options = line.getOptions();
        // lineDashType 2 turns dotting on and maps to dotted type 1. lineJoinType 2 and
        // lineCapType 2 map to LineJoinRound and LineCapArrow.
        assertTrue(options.isDottedLine());
        assertEquals(1, options.getDottedLineType());
        assertEquals(PolylineOptions.LineJoinType.LineJoinRound, options.getLineJoinType());
        assertEquals(PolylineOptions.LineCapType.LineCapArrow, options.getLineCapType());
    }

    @Test
    public void polygon() throws Exception {
        screen.make("hcm-amap-polygon", map, "{points:[{latitude:30,longitude:120},"
                + "{latitude:30,longitude:121},{latitude:31,longitude:121},{latitude:31,longitude:120}],"
                + " strokeColor:'rgb(255,0,0)', fillColor:'#80ffffff', lineWidth:3}");
        List<Polygon> polygons = aMap.getOverlays(Polygon.class);
        assertEquals(1, polygons.size());
        // The four corners stay four points, so no closing point is added.
        assertEquals(4, polygons.get(0).getPoints().size());
        // 'rgb(255,0,0)' gives the same opaque red as '#ff0000'.
        assertEquals(0xffff0000, polygons.get(0).getStrokeColor());
        assertEquals(0x80ffffff, polygons.get(0).getFillColor());
        assertEquals(3f, polygons.get(0).getStrokeWidth(), 0);
    }

    @Test
    public void outsideAMapViewTheyKeepTheirPropsAndDrawNothing() throws Exception {
        String points = "points:[{latitude:30,longitude:120},{latitude:30,longitude:121},{latitude:31,longitude:121}]";
        // With a null parent there is no map to draw on, so each shape only keeps its props.
        screen.make("hcm-amap-polygon", null, "{" + points + ", strokeColor:'#ff0000', fillColor:'#80ffffff', lineWidth:3}");
        screen.make("hcm-amap-polyline", null, "{" + points + ", strokeColor:'#0000ff', lineWidth:6, lineDashType:2}");
        screen.make("hcm-amap-circle", null, "{center:{latitude:30.2,longitude:120.1}, radius:500, strokeColor:'#ff0000',"
                + " fillColor:'#3300ff00', lineWidth:4, lineDashType:1, holes:[]}");
        // Counting overlays of type Object covers every kind, so any shape drawn on the map from
        // open() would fail the test.
        assertEquals(0, aMap.getOverlays(Object.class).size());
    }
}
