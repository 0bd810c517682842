// Stand-in for AMap navigation's com.amap.api.navi.AMapNaviViewOptions.
package com.amap.api.navi;

public class AMapNaviViewOptions {
    private int tilt;

    public void setTilt(int tilt) {
        this.tilt = tilt;
    }

    public int getTilt() {
        return tilt;
    }
}
