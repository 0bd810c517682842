// Stand-in for AMap navigation's com.amap.api.navi.model.AMapNaviLocation: a position on the route.
package com.amap.api.navi.model;

public class AMapNaviLocation {
    private NaviLatLng coord;
    private long time;

    public AMapNaviLocation(NaviLatLng coord, long time) {
        this.coord = coord;
        this.time = time;
    }

    public NaviLatLng getCoord() {
        return coord;
    }

    public long getTime() {
        return time;
    }
}
