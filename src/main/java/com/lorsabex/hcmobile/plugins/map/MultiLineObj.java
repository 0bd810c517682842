/*
 * A serializable holder for one polyline: its points, cached end points, stroke colour, width,
 * weight, the drawn Polyline and the JSON it came from.
 */
package com.lorsabex.hcmobile.plugins.map;

import android.graphics.Color;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;

import java.io.Serializable;
import java.util.List;

/**
 * 多段线绘制item绑定对象
 **/
public class MultiLineObj implements Serializable {
    public List<LatLng> mList;
    public LatLng lef, rig;
    public int strokeColor = Color.BLACK;
    public float lineWidth = 5;
    public double weight;
    public Polyline polyline;
    public String originJson;

    public MultiLineObj(List<LatLng> mList) {
        this.mList = mList;
        // The end points are fixed here. For three points, lef is index 0 and rig is index 2; both
        // are null for a null or empty list, and later changes to mList do not update them.
        this.lef = this.mList == null || this.mList.size() == 0 ? null : this.mList.get(0);
        this.rig = this.mList == null || this.mList.size() == 0 ? null : this.mList.get(this.mList.size() - 1);
    }


    @Override
    public String toString() {
        return "MultiLineObj{" +
                "mList=" + mList +
                ", lef=" + lef +
                ", rig=" + rig +
                '}';
    }
}
