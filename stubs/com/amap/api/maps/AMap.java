// Stand-in for AMap's map object (com.amap.api.maps.AMap). There is no renderer here: it keeps the
// camera, the settings, the overlays added and the listeners, and fires the listeners when a call
// moves the camera or taps the map (tap/touch/tapMarker/... stand in for the user's hand).
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MultiPointItem;
import com.amap.api.maps.model.MultiPointOverlay;
import com.amap.api.maps.model.MultiPointOverlayOptions;
import com.amap.api.maps.model.MyTrafficStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int LOCATION_TYPE_SHOW = 0;
    public static final int LOCATION_TYPE_LOCATE = 1;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnMultiPointClickListener {
        boolean onPointClick(MultiPointItem item);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    // AMap opens on Beijing at zoom 10 until it is told otherwise.
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private final List<Object> overlays = new ArrayList<>();
    private OnCameraChangeListener cameraChangeListener;
    private OnMapTouchListener touchListener;
    private OnMarkerClickListener markerClickListener;
    private OnPolylineClickListener polylineClickListener;
    private OnMultiPointClickListener multiPointClickListener;
    private OnMapClickListener mapClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private MyTrafficStyle trafficStyle;
    private LocationSource locationSource;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private int myLocationType = LOCATION_TYPE_LOCATE;

    public AMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, view);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Metres one screen pixel spans at the camera's zoom and latitude (256-pixel tiles). */
    public float getScalePerPixel() {
        return (float) (40075016.686 * Math.cos(Math.toRadians(camera.target.latitude)) / (256 * Math.pow(2, camera.zoom)));
    }

    public Marker addMarker(MarkerOptions options) {
        return add(new Marker(this, options));
    }

    public Circle addCircle(CircleOptions options) {
        return add(new Circle(this, options));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline(this, options));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(new Polygon(this, options));
    }

    public MultiPointOverlay addMultiPointOverlay(MultiPointOverlayOptions options) {
        return add(new MultiPointOverlay(this, options));
    }

    private <T> T add(T overlay) {
        overlays.add(overlay);
        return overlay;
    }

    /** Called by an overlay's remove(). */
    public void removeOverlay(Object overlay) {
        overlays.remove(overlay);
    }

    /** The overlays of a type now on the map, in the order they were added. */
    public <T> List<T> getOverlays(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Object overlay : overlays) {
            if (type.isInstance(overlay)) {
                found.add(type.cast(overlay));
            }
        }
        return found;
    }

    public void clear() {
        overlays.clear();
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /** The map has no tiles to load here: it counts as loaded once the main thread gets to it. */
    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onMapLoaded();
                }
            });
        }
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        polylineClickListener = listener;
    }

    public void setOnMultiPointClickListener(OnMultiPointClickListener listener) {
        multiPointClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public void setMyTrafficStyle(MyTrafficStyle style) {
        trafficStyle = style;
    }

    public MyTrafficStyle getMyTrafficStyle() {
        return trafficStyle;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public LocationSource getLocationSource() {
        return locationSource;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    // ---- what a user's hand does on the map ----

    /** A tap on the map at a place with no overlay. */
    public void tap(LatLng latLng) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(latLng);
        }
    }

    public void touch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
    }

    /** A finger drags the map so that its centre ends at target: touch down, move, camera, up. */
    public void drag(LatLng target) {
        touch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        touch(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 10, 0));
        moveCamera(CameraUpdateFactory.changeLatLng(target));
        touch(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** A tap on a marker; with no listener taking it, AMap shows the marker's info window. */
    public void tapMarker(Marker marker) {
        boolean taken = markerClickListener != null && markerClickListener.onMarkerClick(marker);
        if (!taken) {
            marker.showInfoWindow();
        }
    }

    public void tapPolyline(Polyline polyline) {
        if (polylineClickListener != null) {
            polylineClickListener.onPolylineClick(polyline);
        }
    }

    public void tapPoint(MultiPointItem item) {
        if (multiPointClickListener != null) {
            multiPointClickListener.onPointClick(item);
        }
    }
}
