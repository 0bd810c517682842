// Stand-in for AMap's Marker (com.amap.api.maps.model.Marker): a marker on the AMap stand-in, keeping
// its options; its info window is the view the map's InfoWindowAdapter gives for it.
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

public final class Marker {
    private static int count;
    private final AMap map;
    private final MarkerOptions options;
    private final String id = "Marker" + (++count);
    private int period = 20;
    private boolean clickable = true;
    private View infoWindow;
    private boolean infoWindowShown;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public void setPosition(LatLng position) {
        options.position = position;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon(icon);
    }

    public void setIcons(List<BitmapDescriptor> icons) {
        options.icons = new ArrayList<>(icons);
    }

    public List<BitmapDescriptor> getIcons() {
        return options.icons;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public int getPeriod() {
        return period;
    }

    public void setAnchor(float u, float v) {
        options.anchor(u, v);
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setTitle(String title) {
        options.title = title;
    }

    public String getTitle() {
        return options.title;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        AMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        infoWindow = adapter == null ? null : adapter.getInfoWindow(this);
        if (infoWindow == null && adapter != null) {
            infoWindow = adapter.getInfoContents(this);
        }
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        infoWindow = null;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** The view shown as this marker's info window, null when none is shown. */
    public View getInfoWindow() {
        return infoWindow;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
