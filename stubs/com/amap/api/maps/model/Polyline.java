// Stand-in for AMap's Polyline (com.amap.api.maps.model.Polyline): a line on the AMap stand-in,
// keeping its options.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final AMap map;
    private final PolylineOptions options;

    public Polyline(AMap map, PolylineOptions options) {
        this.map = map;
        this.options = options;
    }

    public PolylineOptions getOptions() {
        return options;
    }

    public void setPoints(List<LatLng> points) {
        options.points = new ArrayList<>(points);
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    /**
     * Setters only change the kept options, so nothing is redrawn as with AMap's polyline.
     */
    public void setColor(int color) {
        options.color = color;
    }

    public int getColor() {
        return options.color;
    }

    public void setWidth(float width) {
        options.width = width;
    }

    public float getWidth() {
        return options.width;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
