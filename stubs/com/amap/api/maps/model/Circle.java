// Stand-in for AMap's Circle (com.amap.api.maps.model.Circle): a circle on the AMap stand-in,
// keeping its options.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

public final class Circle {
    private final AMap map;
    private final CircleOptions options;

    public Circle(AMap map, CircleOptions options) {
        this.map = map;
        this.options = options;
    }

    /**
     * Setters only write into the kept options and nothing is drawn, unlike AMap's circle, which
     * updates on the map.
     */
    public void setCenter(LatLng center) {
        options.center = center;
    }

    public LatLng getCenter() {
        return options.center;
    }

    public void setRadius(double radius) {
        options.radius = radius;
    }

    public double getRadius() {
        return options.radius;
    }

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

    public void setStrokeDottedLineType(int type) {
        options.strokeDottedLineType = type;
    }

    public int getStrokeDottedLineType() {
        return options.strokeDottedLineType;
    }

    public void setHoleOptions(List<BaseHoleOptions> holes) {
        options.holes = new ArrayList<>(holes);
    }

    public List<BaseHoleOptions> getHoleOptions() {
        return options.holes;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
