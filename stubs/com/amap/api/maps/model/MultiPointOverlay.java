// Stand-in for AMap's MultiPointOverlay (com.amap.api.maps.model.MultiPointOverlay): mass points on
// the AMap stand-in, keeping their options and items.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

public final class MultiPointOverlay {
    private final AMap map;
    private final MultiPointOverlayOptions options;
    private List<MultiPointItem> items = new ArrayList<>();

    public MultiPointOverlay(AMap map, MultiPointOverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public MultiPointOverlayOptions getOptions() {
        return options;
    }

    /**
     * Items are only kept as a copied list and never drawn, unlike AMap's overlay.
     */
    public void setItems(List<MultiPointItem> items) {
        this.items = new ArrayList<>(items);
    }

    public List<MultiPointItem> getItems() {
        return items;
    }

    public void remove() {
        map.removeOverlay(this);
    }

    public void destroy() {
        items = new ArrayList<>();
    }
}
