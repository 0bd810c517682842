/*
 * Turns a bus line item's direction coordinates into one polyline on the given AMap, and takes
 * that polyline off again. mBusLinePolyline is public so other code can restyle it. It is null
 * before addToMap, after removeFromMap, and when the item is null. The Context argument is not
 * kept.
 */
package com.lorsabex.hcmobile.plugins.map.util;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a bus line's route on the map as one polyline; the search component recolours it when the
 * line is selected.
 */
public class BusLineOverlay {

    public Polyline mBusLinePolyline;

    private final AMap mAMap;
    private final BusLineItem mBusLineItem;

    public BusLineOverlay(Context context, AMap aMap, BusLineItem busLineItem) {
        this.mAMap = aMap;
        this.mBusLineItem = busLineItem;
    }

    public void addToMap() {
        // A null item draws nothing and leaves the polyline field null.
        if (mBusLineItem == null) {
            return;
        }
        List<LatLng> points = new ArrayList<>();
        for (LatLonPoint point : mBusLineItem.getDirectionsCoordinates()) {
            points.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        // The polyline starts empty and then gets its points, colour and width. A second addToMap
        // adds another polyline, and the field then refers only to the new one.
        mBusLinePolyline = mAMap.addPolyline(new PolylineOptions());
        mBusLinePolyline.setPoints(points);
        // Opaque blue, RGB 83, 126, 220.
        mBusLinePolyline.setColor(Color.argb(255, 83, 126, 220));
        mBusLinePolyline.setWidth(18);
    }

    public void removeFromMap() {
        if (mBusLinePolyline != null) {
            mBusLinePolyline.remove();
            // Cleared after removal, so a second removeFromMap does nothing.
            mBusLinePolyline = null;
        }
    }
}
