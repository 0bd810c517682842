package com.lorsabex.hcmobile.plugins.map.component;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.Marker;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXVContainer;

/**
 * Weex container for a marker's info window (hcm-amap-info-window). Its children render into the
 * host view. It goes into its map's info-window cache under the id of its parent marker's Marker,
 * and the map's adapter hands the host view to AMap sized to its content.
 */
public class WXMapInfoWindowComponent extends WXVContainer<FrameLayout> {

    public WXMapInfoWindowComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
        // A marker not made yet puts this component into the cache when it makes its Marker.
        Marker marker = parent instanceof WXMapMarkerComponent ? ((WXMapMarkerComponent) parent).getMapHolder().get(0) : null;
        // A Marker exists only once the parent marker has made one. The marker's own parent must
        // then be the WXMapViewComponent, or the cast throws.
        if (marker != null) {
            ((WXMapViewComponent) parent.getParent()).getCachedInfoWindow().put(marker.getId(), this);
        }
    }

    @Override
    protected FrameLayout initComponentHostView(Context context) {
        FrameLayout host = new FrameLayout(context);
        // WRAP_CONTENT in both directions lets the host take the size of its children.
        host.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return host;
    }
}
