/*
 * Draws one polyline on the parent map view's AMap from a JSON array of points.
 * initComponentHostView takes the map and creates the polyline from whatever props have been
 * stored by then. Later point, color and width props update that polyline in place. Dash, join and
 * cap codes can only be set through PolylineOptions, so they make recreateLine replace it. Without
 * a map view parent, the props are only stored.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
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
 * 线段，单段
 */
public class WXMapPolyLineComponent extends CHComponent<ViewGroup, Polyline> {
    /**
     * The single overlay; it stays null until a map is found, and getMapHolder wraps it even then.
     */
    private Polyline mPolyline;
    private MapView mMapView;
    private AMap mMap;
    /**
     * Style codes mapped as in recreateLine: dash 1 and 2 give dotted types 0 and 1, join 1 miter
     * and 2 round, cap 1 square, 2 arrow and 3 round, and any other code gives the default.
     */
    private int kLineDashType = 0;
    private int kLineJoinType = 0;
    private int kLineCapType = 0;

    private int mStrokeColor = Color.BLACK;
    private float mStrokeWeight = 5;
    /**
     * Points from the last points prop, kept so that a rebuilt polyline gets them back; setPath
     * clears and refills this same list.
     */
    private List<LatLng> mPosition = new ArrayList<LatLng>();

    @Override
    public List<Polyline> getMapHolder() {
        // May hold null when the parent is not a map view, since mPolyline is then never created.
        return Collections.singletonList(mPolyline);
    }

    public WXMapPolyLineComponent(WXSDKInstance instance, WXDomObject node, WXVContainer container) {
        super(instance, node, container);
    }

    /**
     * Each call removes the old polyline and adds a new one built from the current style codes.
     * Color, points and width are then reapplied from the fields, so they survive the rebuild.
     * Without a map, when the parent is not a map view, it does nothing.
     */
    private void recreateLine() {
        if (mMap == null) return;
        // The old overlay leaves the map first, so each style change does not leave a second copy
        // behind.
        if (mPolyline != null) mPolyline.remove();
        PolylineOptions options = new PolylineOptions();
        switch (kLineDashType) {
            case 1: {
                options.setDottedLineType(0);
                options.setDottedLine(true);
                break;
            }
            case 2: {
                options.setDottedLineType(1);
                options.setDottedLine(true);
                break;
            }
            case 0:
            default: {
                options.setDottedLine(false);
                break;
            }
        }

        switch (kLineJoinType) {
            case 1: {
                options.lineJoinType(PolylineOptions.LineJoinType.LineJoinMiter);
                break;
            }
            case 2: {
                options.lineJoinType(PolylineOptions.LineJoinType.LineJoinRound);
                break;
            }
            default:
            case 0: {
                options.lineJoinType(PolylineOptions.LineJoinType.LineJoinBevel);
                break;
            }
        }
        switch (kLineCapType) {
            case 1: {
                options.lineCapType(PolylineOptions.LineCapType.LineCapSquare);
                break;
            }
            case 3: {
                options.lineCapType(PolylineOptions.LineCapType.LineCapRound);
                break;
            }
            case 2: {
                options.lineCapType(PolylineOptions.LineCapType.LineCapArrow);
                break;
            }
            default:
            case 0: {
                options.lineCapType(PolylineOptions.LineCapType.LineCapButt);
                break;
            }
        }
        mPolyline = mMap.addPolyline(options);
        mPolyline.setColor(mStrokeColor);
        mPolyline.setPoints(mPosition);
        mPolyline.setWidth(mStrokeWeight);
    }


    @Override
    protected ViewGroup initComponentHostView(Context context) {
        // Without a map view parent, mMap stays null, so recreateLine and every setter leave the
        // map untouched.
        if (getParent() != null) {
            if (getParent() instanceof WXMapViewComponent) {
                WXMapViewComponent component = (WXMapViewComponent) getParent();
                mMapView = component.getHostView();
                mMap = mMapView.getMap();
                recreateLine();
                Util.printCurrentMethod("init");
            }
        }

        return new CHEmptyViewGroup(context);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Removes the overlay from the map; mPolyline is null when no map was found.
        if (mPolyline != null) mPolyline.remove();
    }

    /**
     * 设置轨迹点
     * <p>
     * value 是一个 格式形如: [ {latitude, longitude}, {latitude, longitude} ] 数组
     */
    @WXComponentProp(name = "points")
    public void setPath(String path) {
        Util.printCurrentMethod(path);
        // Clearing first means a parse error keeps only the points read before it, and text that
        // is not a JSON array leaves an empty path.
        mPosition.clear();
        try {
            JSONArray pathList = new JSONArray(path);
            for (int i = 0; i < pathList.length(); i++) {
                JSONObject point = pathList.getJSONObject(i);
                double latitude = point.getDouble("latitude");
                double longitude = point.getDouble("longitude");
                mPosition.add(new LatLng(latitude, longitude));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This reuses the existing polyline instead of rebuilding it. initComponentHostView
        // created it, unless the parent is not a map view.
        if (mPolyline != null) mPolyline.setPoints(mPosition);
    }


    /**
     * 设置轨迹线颜色
     */
    @WXComponentProp(name = "strokeColor")
    public void setStrokeColor(String hexString) {
        Util.printCurrentMethod("::::::::" + hexString);
        mStrokeColor = Util.parseColor(hexString);
        // Color and width can be changed on the live polyline, so these setters skip the rebuild
        // that the style codes need.
        if (mPolyline != null) mPolyline.setColor(mStrokeColor);
    }

    /**
     * 设置轨迹线宽度
     */
    @WXComponentProp(name = "lineWidth")
    public void setStrokeWeight(float value) {
        mStrokeWeight = value;
        if (mPolyline != null) mPolyline.setWidth(mStrokeWeight);
    }


    /**
     * 虚线类型
     */
    @WXComponentProp(name = "lineDashType")
    public void setLineDashType(int lineDashType) {
        // Only a changed code rebuilds the polyline, because dash, join and cap go through
        // PolylineOptions.
        if (lineDashType != kLineDashType) {
            kLineDashType = lineDashType;
            recreateLine();
        }
    }

    /**
     * 转角样式
     */
    @WXComponentProp(name = "lineJoinType")
    public void setLineJoinType(int lineJoinType) {
        if (lineJoinType != kLineJoinType) {
            kLineJoinType = lineJoinType;
            recreateLine();
        }
    }

    /**
     * 首尾点样式
     */
    @WXComponentProp(name = "lineCapType")
    public void setLineCapType(int lineCapType) {
        // Codes other than 1, 2 and 3 give a butt cap.
        if (lineCapType != kLineCapType) {
            kLineCapType = lineCapType;
            recreateLine();
        }
    }
}
