// Stand-in for AMap's CameraUpdateFactory (com.amap.api.maps.CameraUpdateFactory): the camera changes
// the app asks for, computed on Web Mercator with 256-pixel tiles.
package com.amap.api.maps;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {
    static final float MIN_ZOOM = 3, MAX_ZOOM = 20;

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, View view) {
                return new CameraPosition(latLng, clamp(zoom), c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, View view) {
                return new CameraPosition(c.target, clamp(zoom), c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate changeLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, View view) {
                return new CameraPosition(latLng, c.zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate changeTilt(final float tilt) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, View view) {
                return new CameraPosition(c.target, c.zoom, tilt, c.bearing);
            }
        };
    }

    /** Centres the bounds and takes the largest zoom at which they fit the view less the padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, View view) {
                DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                int width = view != null && view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
                int height = view != null && view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
                double x1 = mercatorX(bounds.southwest.longitude), x2 = mercatorX(bounds.northeast.longitude);
                double y1 = mercatorY(bounds.southwest.latitude), y2 = mercatorY(bounds.northeast.latitude);
                double zoomX = log2(Math.max(1, width - 2 * padding) / (256 * Math.max(x2 - x1, 1e-12)));
                double zoomY = log2(Math.max(1, height - 2 * padding) / (256 * Math.max(Math.abs(y1 - y2), 1e-12)));
                LatLng centre = new LatLng(unmercatorY((y1 + y2) / 2), (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
                return new CameraPosition(centre, clamp((float) Math.min(zoomX, zoomY)), c.tilt, c.bearing);
            }
        };
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    private static double mercatorX(double lng) {
        return (lng + 180) / 360;
    }

    private static double mercatorY(double lat) {
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double unmercatorY(double y) {
        return 90 - 360 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI;
    }
}
