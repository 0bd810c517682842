/*
 * Defines the shared base for Weex components that own native map objects of type K and sit inside
 * a map view container; subclasses must list those objects, while selection events and optional
 * hooks get default behaviour here.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.model.LatLng;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.List;

public abstract class CHComponent<T extends ViewGroup, K> extends WXVContainer<T> {


    CHComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }


    /**
     * Both click-status methods ignore the passed holder and only fire the "selected" or
     * "deselected" event for this component's ref.
     */
    public void gainClickStatus(K mapHolder) {
        getInstance().fireEvent(getRef(), "selected");
    }

    public void cleanClickStatus(K mapHolder) {
        getInstance().fireEvent(getRef(), "deselected");
    }


    public abstract List<K> getMapHolder();


    /**
     * The defaults for the three hooks below mean no extra view, and false from the click and back
     * hooks.
     */
    public View getExtraUI(K mapHolder) {
        return null;
    }


    public boolean onMapClick(LatLng latLng) {
        return false;
    }


    public boolean onBackPress() {
        return false;
    }

}
