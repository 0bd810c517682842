// Stand-in for AMap's CoordinateConverter (com.amap.api.maps.CoordinateConverter): converts to GCJ-02
// for real. GPS (WGS-84) gets the GCJ-02 offset inside China; BAIDU (BD-09) has Baidu's offset taken
// off; MAPBAR has MapBar's offset taken off (to WGS-84) and then the GCJ-02 offset put on; MAPABC,
// SOSOMAP, ALIYUN and GOOGLE (China) already are GCJ-02.
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

public class CoordinateConverter {
    public enum CoordType { BAIDU, MAPBAR, MAPABC, SOSOMAP, ALIYUN, GOOGLE, GPS }

    private static final double A = 6378245.0, EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private CoordType from = CoordType.GPS;
    private LatLng coord;

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter from(CoordType type) {
        from = type;
        return this;
    }

    public CoordinateConverter coord(LatLng latLng) {
        coord = latLng;
        return this;
    }

    public LatLng convert() {
        if (coord == null) {
            return null;
        }
        switch (from) {
            case GPS:
                return wgsToGcj(coord.latitude, coord.longitude);
            case BAIDU: {
                double x = coord.longitude - 0.0065, y = coord.latitude - 0.006;
                double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
                double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
                return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
            }
            case MAPBAR: {
                double x = coord.longitude * 100000 % 36000000, y = coord.latitude * 100000 % 36000000;
                double x1 = -(Math.cos(y / 100000) * (x / 18000) + Math.sin(x / 100000) * (y / 9000)) + x;
                double y1 = -(Math.sin(y / 100000) * (x / 18000) + Math.cos(x / 100000) * (y / 9000)) + y;
                double x2 = -(Math.cos(y1 / 100000) * (x1 / 18000) + Math.sin(x1 / 100000) * (y1 / 9000)) + x + (x > 0 ? 1 : -1);
                double y2 = -(Math.sin(y1 / 100000) * (x1 / 18000) + Math.cos(x1 / 100000) * (y1 / 9000)) + y + (y > 0 ? 1 : -1);
                return wgsToGcj(y2 / 100000.0, x2 / 100000.0);
            }
            default:
                return coord;
        }
    }

    private static LatLng wgsToGcj(double lat, double lng) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new LatLng(lat, lng);
        }
        double x = lng - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new LatLng(lat + dLat, lng + dLng);
    }
}
