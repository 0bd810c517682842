// Stand-in for AMap's MyTrafficStyle (com.amap.api.maps.model.MyTrafficStyle): traffic colours.
package com.amap.api.maps.model;

public class MyTrafficStyle {
    public int seriousCongestedColor, congestedColor, slowColor, smoothColor;

    public void setSeriousCongestedColor(int color) {
        seriousCongestedColor = color;
    }

    public void setCongestedColor(int color) {
        congestedColor = color;
    }

    public void setSlowColor(int color) {
        slowColor = color;
    }

    public void setSmoothColor(int color) {
        smoothColor = color;
    }
}
