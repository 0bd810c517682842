/*
 * Draws one polygon overlay on the map owned by a parent WXMapViewComponent. Each property setter
 * stores its value in a field and pushes it to the live polygon if one exists.
 * initComponentHostView takes the parent's AMap and calls recreatePolygon, which builds the
 * polygon from whatever fields are already set, so properties applied before the host view exists
 * still reach the map. The component returns an empty placeholder view instead of drawing anything
 * itself, and it exposes the polygon through getMapHolder and contains so the map view can route
 * clicks to it.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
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
 * Polygon overlay
 */

public class WXMapPolygonComponent extends CHComponent<ViewGroup, Polygon>{
    /**
     * Stays null unless the parent is a WXMapViewComponent; recreatePolygon dereferences it, so it
     * must only run after this is set.
     */
    private AMap mMap;
    /**
     * Reused across "points" updates and handed straight to setPoints, so the polygon and this
     * list share the same contents.
     */
    private List<LatLng> mPosition = new ArrayList<>();
    private Polygon mPolygon;
    private int mStrokeColor = Color.BLACK;
    /**
     * Left at the int default of 0 until "fillColor" is set, which Android reads as fully
     * transparent.
     */
    private int mFillColor;
    private float mStrokeWeight = 5;

    public WXMapPolygonComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected ViewGroup initComponentHostView(Context context) {
        // With any other parent no polygon is ever created, so the setters only record values and
        // contains stays false.
        if (getParent() != null && getParent() instanceof WXMapViewComponent){
            mMap = ((WXMapViewComponent)getParent()).getHostView().getMap();
            // 如果已经设置了初始化属性，添加到Map中
            recreatePolygon();
            Util.printCurrentMethod("init");
        }
        // WXMapViewComponent.addSubView skips CHEmptyViewGroup children, so this placeholder never
        // enters the MapView's hierarchy.
        return new CHEmptyViewGroup(context);
    }

    @Override
    public List<Polygon> getMapHolder() {
        // Holds null until recreatePolygon has run; the map view's click lookup checks the first
        // element for null, so this component cannot match a click before then.
        return Collections.singletonList(mPolygon);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (mPolygon != null){
            mPolygon.remove();
        }
    }

    @WXComponentProp(name = "points")
    public void setPath(String paths){
        try {
            mPosition.clear();
            JSONArray array = new JSONArray(paths);
            for (int i = 0; i < array.length(); i++){
                JSONObject obj = array.getJSONObject(i);
                mPosition.add(new LatLng(obj.getDouble("latitude"), obj.getDouble("longitude")));
            }
            if (mPolygon != null) mPolygon.setPoints(mPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @WXComponentProp(name = "strokeColor")
    public void setStrokeColor(String strokeColor){
        Util.printCurrentMethod("::::::::::::::::::;;" + strokeColor);
        mStrokeColor = Util.parseColor(strokeColor);
        if (mPolygon != null) mPolygon.setStrokeColor(mStrokeColor);
    }

    @WXComponentProp(name = "fillColor")
    public void setFillColor(String fillColor){
        Util.printCurrentMethod("::::::::::::::::::;;" + fillColor);
        mFillColor = Util.parseColor(fillColor);
        if (mPolygon != null) mPolygon.setFillColor(mFillColor);
    }

    @WXComponentProp(name = "lineWidth")
    public void setStrokeWidth(float strokeWidth){
        Util.printCurrentMethod("::::::::::::::::::;;" + strokeWidth);
        mStrokeWeight = strokeWidth;
        if (mPolygon != null) mPolygon.setStrokeWidth(mStrokeWeight);
    }

    /**
     * Any earlier polygon is removed first so only one stays on the map. The new one starts from
     * blank options, and then all four stored fields are applied.
     */
    private void recreatePolygon() {
        if (mPolygon != null){
            mPolygon.remove();
        }
        PolygonOptions opt = new PolygonOptions();
        mPolygon = mMap.addPolygon(opt);
        mPolygon.setStrokeColor(mStrokeColor);
        mPolygon.setPoints(mPosition);
        mPolygon.setStrokeWidth(mStrokeWeight);
        mPolygon.setFillColor(mFillColor);
    }

    /**
     * Returns false while no polygon exists, which lets the map view's click dispatch move on to
     * other children.
     */
    public boolean contains(LatLng latLng){
        return mPolygon!=null && mPolygon.contains(latLng);
    }

}
