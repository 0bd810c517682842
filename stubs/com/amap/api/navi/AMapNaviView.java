// Stand-in for AMap navigation's view (com.amap.api.navi.AMapNaviView): a plain view group with no
// renderer, holding the AMap stand-in the route is drawn on.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;

public class AMapNaviView extends FrameLayout {
    private final AMap map = new AMap(this);
    private AMapNaviViewListener listener;
    private AMapNaviViewOptions options;

    public AMapNaviView(Context context) {
        super(context);
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
    }

    public AMapNaviViewListener getAMapNaviViewListener() {
        return listener;
    }

    public void setViewOptions(AMapNaviViewOptions options) {
        this.options = options;
    }

    public AMapNaviViewOptions getViewOptions() {
        return options;
    }

    public void displayOverview() {
    }

    public void onCreate(Bundle state) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
