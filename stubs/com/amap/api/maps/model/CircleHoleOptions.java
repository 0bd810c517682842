// Stand-in for AMap's CircleHoleOptions (com.amap.api.maps.model.CircleHoleOptions): a round hole.
package com.amap.api.maps.model;

public final class CircleHoleOptions extends BaseHoleOptions {
    private LatLng center;
    private double radius;

    public CircleHoleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleHoleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
