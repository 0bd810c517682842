// Stand-in for AMap's Polygon (com.amap.api.maps.model.Polygon): a polygon on the AMap stand-in,
// keeping its options; contains() is the even-odd test on its points.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final AMap map;
    private final PolygonOptions options;

    public Polygon(AMap map, PolygonOptions options) {
        this.map = map;
        this.options = options;
    }

    public void setPoints(List<LatLng> points) {
        options.points = new ArrayList<>(points);
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    /**
     * Setters only change the kept options, so nothing is redrawn as with AMap's polygon.
     */
    public void setStrokeColor(int color) {
        options.strokeColor = color;
    }

    public int getStrokeColor() {
        return options.strokeColor;
    }

    public void setFillColor(int color) {
        options.fillColor = color;
    }

    public int getFillColor() {
        return options.fillColor;
    }

    public void setStrokeWidth(float width) {
        options.strokeWidth = width;
    }

    public float getStrokeWidth() {
        return options.strokeWidth;
    }

    public boolean contains(LatLng p) {
        boolean inside = false;
        List<LatLng> pts = options.points;
        for (int i = 0, j = pts.size() - 1; i < pts.size(); j = i++) {
            LatLng a = pts.get(i), b = pts.get(j);
            if ((a.latitude > p.latitude) != (b.latitude > p.latitude)
                    && p.longitude < (b.longitude - a.longitude) * (p.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
