// Stand-in for AMap navigation's com.amap.api.navi.model.AMapNaviPath: a calculated route.
package com.amap.api.navi.model;

import java.util.ArrayList;
import java.util.List;

public class AMapNaviPath {
    private int allTime;
    private int allLength;
    private NaviLatLng startPoint;
    private NaviLatLng endPoint;
    private List<NaviLatLng> coordList = new ArrayList<>();

    public AMapNaviPath(int allTime, int allLength, List<NaviLatLng> coordList) {
        this.allTime = allTime;
        this.allLength = allLength;
        if (coordList != null) {
            this.coordList = new ArrayList<>(coordList);
        }
    }

    public int getAllTime() {
        return allTime;
    }

    public int getAllLength() {
        return allLength;
    }

    public NaviLatLng getStartPoint() {
        return startPoint;
    }

    public NaviLatLng getEndPoint() {
        return endPoint;
    }

    void setEnds(NaviLatLng start, NaviLatLng end) {
        startPoint = start;
        endPoint = end;
    }

    public List<NaviLatLng> getCoordList() {
        return coordList;
    }

    /** The route server's answer for these ends (the stand-in's AMapNavi sets them). */
    public AMapNaviPath forEnds(NaviLatLng start, NaviLatLng end) {
        AMapNaviPath path = new AMapNaviPath(allTime, allLength, coordList);
        path.setEnds(start, end);
        if (path.coordList.isEmpty()) {
            path.coordList.add(start);
            path.coordList.add(end);
        }
        return path;
    }
}
