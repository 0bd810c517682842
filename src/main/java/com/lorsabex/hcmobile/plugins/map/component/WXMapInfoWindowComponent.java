package com.lorsabex.hcmobile.plugins.map.component;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXVContainer;

/**
 * Weex container for a marker's info window (hcm-amap-info-window). Its children render into the
 * host view, which the map containers hand to AMap sized to its content.
 */
public class WXMapInfoWindowComponent extends WXVContainer<FrameLayout> {

    public WXMapInfoWindowComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected FrameLayout initComponentHostView(Context context) {
        FrameLayout host = new FrameLayout(context);
        host.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return host;
    }
}
