// Stand-in for AMap search's com.amap.api.services.busline.BusStationItem.
package com.amap.api.services.busline;

import com.amap.api.services.core.LatLonPoint;

public class BusStationItem {
    private final LatLonPoint point;

    public BusStationItem(LatLonPoint point) {
        this.point = point;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }
}
