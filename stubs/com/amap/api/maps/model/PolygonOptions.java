// Stand-in for AMap's PolygonOptions (com.amap.api.maps.model.PolygonOptions).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * No chained setters, unlike AMap's.
 */
public final class PolygonOptions {
    List<LatLng> points = new ArrayList<>();
    int strokeColor = 0xff000000;
    int fillColor = 0xff000000;
    float strokeWidth = 10;
}
