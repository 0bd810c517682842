// Stand-in for AMap navigation's com.amap.api.navi.view.RouteOverLay: draws the route's points as
// one polyline on the AMap stand-in.
package com.amap.api.navi.view;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteOverLay {
    private final AMap map;
    private final AMapNaviPath path;
    private boolean trafficLine;
    private Polyline line;

    public RouteOverLay(AMap map, AMapNaviPath path, Context context) {
        this.map = map;
        this.path = path;
    }

    /**
     * Stored only: addToMap draws one plain line either way, with none of the traffic colouring
     * AMap's overlay gives.
     */
    public void setTrafficLine(boolean enabled) {
        trafficLine = enabled;
    }

    public void addToMap() {
        List<LatLng> points = new ArrayList<>();
        if (path != null) {
            for (NaviLatLng point : path.getCoordList()) {
                points.add(new LatLng(point.getLatitude(), point.getLongitude()));
            }
        }
        line = map.addPolyline(new PolylineOptions());
        line.setPoints(points);
    }

    public void removeFromMap() {
        if (line != null) {
            line.remove();
            line = null;
        }
    }
}
