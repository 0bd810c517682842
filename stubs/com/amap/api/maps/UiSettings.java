// Stand-in for AMap's UiSettings (com.amap.api.maps.UiSettings): keeps the switches it is given.
package com.amap.api.maps;

/**
 * setAllGesturesEnabled switches only zoom and scroll here, since the stub keeps no rotate or tilt
 * settings; AMap's call covers those gestures too.
 */
public class UiSettings {
    public boolean myLocationButtonEnabled;
    public boolean scaleControlsEnabled;
    public boolean zoomControlsEnabled = true;
    public boolean zoomGesturesEnabled = true;
    public boolean compassEnabled;
    public boolean scrollGesturesEnabled = true;
    public int logoPosition;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
        scrollGesturesEnabled = enabled;
    }

    public void setLogoPosition(int position) {
        logoPosition = position;
    }
}
