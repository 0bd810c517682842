/*
 * Binds a Weex circle element to a filled circle on the parent map's AMap instance. The host view
 * is an empty ViewGroup; the actual drawing is the Circle created from the parent map when the
 * host view is built. Each style prop is stored in a field and, if the circle exists, pushed to it
 * at once, so recreateCircle can rebuild a circle with the latest style. destroy removes the
 * circle from the map.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BaseHoleOptions;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleHoleOptions;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.lorsabex.hcmobile.util.Util;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * K is Circle, so the map-side holder list is this one circle.
 */
public class WXMapCircleComponent extends CHComponent<ViewGroup, Circle> {
    private Circle mCircle;
    private MapView mMapView;
    private AMap mMap;

    @Override
    public List<Circle> getMapHolder() {
        // When there is no map parent, mCircle stays null and the list holds a single null
        // element.
        return Collections.singletonList(mCircle);
    }

    /**
     * Rebuilt on every holes update and handed to the circle as a whole.
     */
    List<BaseHoleOptions> holeOptionsList = new ArrayList<>();

    /**
     * Defaults used until props arrive: black 5-pixel stroke, transparent fill, radius 1, dash
     * type 0.
     */
    private int mStrokeColor = Color.BLACK;
    private float mStrokeWeight = 5;
    private int mFillColor = Color.TRANSPARENT;
    private float mRadius = 1;
    private int mStrokeType = 0;

    public WXMapCircleComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }


    /**
     * Removes any earlier circle before adding a new one, so one component never leaves two
     * circles on the map.
     */
    private void recreateCircle() {
        if (mCircle != null) {
            mCircle.remove();
        }
        CircleOptions circleOptions = new CircleOptions();
        mCircle = mMap.addCircle(circleOptions);
        mCircle.setStrokeColor(mStrokeColor);
        mCircle.setStrokeWidth(mStrokeWeight);
        mCircle.setRadius(mRadius);
        mCircle.setFillColor(mFillColor);
        // The center starts at 0,0 and only moves when the "center" prop is set.
        mCircle.setCenter(new LatLng(0d, 0d));
        mCircle.setStrokeDottedLineType(this.mStrokeType);
    }


    @Override
    protected ViewGroup initComponentHostView(Context context) {
        Util.printCurrentMethod("::::::::::::::::::;;");
        // Without a map parent no circle is made, and the prop setters below leave the map
        // alone.
        if (getParent() != null && getParent() instanceof WXMapViewComponent) {
            mMapView = ((WXMapViewComponent) getParent()).getHostView();
            mMap = mMapView.getMap();
            recreateCircle();
        }

        return new CHEmptyViewGroup(context);
    }

    @Override
    public void destroy() {
        super.destroy();
        // mCircle is null if the parent was never a map view, hence the check.
        if (mCircle != null) {
            mCircle.remove();
        }
    }

    @WXComponentProp(name = "center")
    public void setPath(String path) {
        Util.printCurrentMethod("::::::::::::::::::;;" + path);
        try {
            JSONObject jsonObj = new JSONObject(path);
            // The value must be a JSON object such as {"latitude":30.2,"longitude":120.1}; a
            // missing key or bad JSON throws JSONException, which is printed, and the center stays
            // unchanged.
            LatLng latLng = new LatLng(jsonObj.getDouble("latitude"), jsonObj.getDouble("longitude"));
            if (mCircle != null) mCircle.setCenter(latLng);

        } catch (JSONException e) {
            e.printStackTrace();

        }

    }



    @WXComponentProp(name = "strokeColor")
    public void setStrokeColor(String strokeColor) {
        Util.printCurrentMethod("::::::::::::::::::;;" + strokeColor);
        // Util.parseColor takes "#rgb" and "rgb(...)" as the other shapes do. It throws
        // IllegalArgumentException on an unknown string, and that is not caught here.
        mStrokeColor = Util.parseColor(strokeColor);
        if (mCircle != null) mCircle.setStrokeColor(mStrokeColor);
    }


    @WXComponentProp(name = "fillColor")
    public void setFillColor(String fillColor) {
        Util.printCurrentMethod("::::::::::::::::::;;" + fillColor);
        mFillColor = Util.parseColor(fillColor);
        if (mCircle != null) mCircle.setFillColor(mFillColor);

    }


    @WXComponentProp(name = "lineWidth")
    public void setStrokeWeight(float strokeWeight) {
        Util.printCurrentMethod("::::::::::::::::::;;" + strokeWeight);
        mStrokeWeight = strokeWeight;
        if (mCircle != null) mCircle.setStrokeWidth(mStrokeWeight);

    }


    @WXComponentProp(name = "radius")
    public void setRadius(float radius) {
        Util.printCurrentMethod("::::::::::::::::::;;" + radius);
        mRadius = radius;
        // Unlike the other setters, this passes the argument rather than the field, which holds
        // the same value.
        if (mCircle != null) mCircle.setRadius(radius);
    }


    @WXComponentProp(name = "lineDashType")
    public void setCircleStrokeType(int strokeType) {
        Util.printCurrentMethod("::::::::::::::::::;;" + strokeType);
        mStrokeType = strokeType;
        if (mCircle != null) mCircle.setStrokeDottedLineType(mStrokeType);

    }


    @WXComponentProp(name = "holes")
    public void setHoles(String theHoles) {
        Util.printCurrentMethod("::::::::::::::::::;;" + theHoles);
        // Cleared first, so each update replaces the earlier holes instead of adding to them.
        holeOptionsList.clear();
        try {
            JSONArray jsonArray = new JSONArray(theHoles);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                CircleHoleOptions hole = new CircleHoleOptions();
                LatLng center = new LatLng(jsonObj.getDouble("latitude"), jsonObj.getDouble("longitude"));
                hole.center(center);
                // getInt truncates a decimal value, so a radius of 12.7 becomes 12.
                hole.radius(jsonObj.getInt("radius"));
                holeOptionsList.add(hole);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mCircle != null) mCircle.setHoleOptions(holeOptionsList);
    }

}
