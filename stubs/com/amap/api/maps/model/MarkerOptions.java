// Stand-in for AMap's MarkerOptions (com.amap.api.maps.model.MarkerOptions): what a marker is made with.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class MarkerOptions {
    LatLng position;
    /**
     * Empty until an icon is given, where AMap shows its default marker icon.
     */
    List<BitmapDescriptor> icons = new ArrayList<>();
    float anchorU = 0.5f, anchorV = 1f;
    boolean draggable;
    boolean flat;
    String title;
    String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        icons = new ArrayList<>();
        if (icon != null) {
            icons.add(icon);
        }
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions setFlat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
