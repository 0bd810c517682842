// Stand-in for AMap search's com.amap.api.services.busline.BusLineItem: a bus line's stations and shape.
package com.amap.api.services.busline;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class BusLineItem {
    private final String busLineName;
    private final List<BusStationItem> busStations = new ArrayList<>();
    private final List<LatLonPoint> directionsCoordinates = new ArrayList<>();

    public BusLineItem(String busLineName) {
        this.busLineName = busLineName;
    }

    public String getBusLineName() {
        return busLineName;
    }

    public List<BusStationItem> getBusStations() {
        return busStations;
    }

    public List<LatLonPoint> getDirectionsCoordinates() {
        return directionsCoordinates;
    }
}
