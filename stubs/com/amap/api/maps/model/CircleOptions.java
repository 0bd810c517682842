// Stand-in for AMap's CircleOptions (com.amap.api.maps.model.CircleOptions).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * No chained setters such as center() or radius(), unlike AMap's CircleOptions.
 */
public final class CircleOptions {
    LatLng center;
    double radius;
    int strokeColor = 0xff000000;
    int fillColor = 0;
    float strokeWidth = 10;
    int strokeDottedLineType = -1;
    List<BaseHoleOptions> holes = new ArrayList<>();
}
