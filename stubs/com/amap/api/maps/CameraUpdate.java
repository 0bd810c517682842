// Stand-in for AMap's CameraUpdate (com.amap.api.maps.CameraUpdate): a change of camera that
// AMap.moveCamera applies to the current position.
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition current, View view);
}
