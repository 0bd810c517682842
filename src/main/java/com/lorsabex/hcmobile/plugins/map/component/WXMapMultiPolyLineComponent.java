/*
 * Draws many polylines on the parent map view's AMap and picks which ones to show from the camera
 * position. Line data comes either from a JSON array (points) or from the rows of a SQLite table
 * (points2). Both are parsed on the ext handler's thread, replace allLine whole, and then
 * republish the last camera center. Each finished camera move publishes a fresh center;
 * MapUtil.separate then picks lines from allLine on an io thread, and on the main thread that
 * result becomes select and recreateLine redraws only what changed. Style props rebuild every
 * overlay, and map clicks report line indexes from MapUtil.getCenterArea through an event.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.plugins.map.MultiLineObj;
import com.lorsabex.hcmobile.plugins.map.util.HCMapRecord;
import com.lorsabex.hcmobile.plugins.map.util.MapUtil;
import com.lorsabex.hcmobile.util.DBOperator;
import com.lorsabex.hcmobile.util.Util;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线段，多段
 */
public class WXMapMultiPolyLineComponent extends CHComponent<ViewGroup, Polyline> {
    private AMap mMap;
    private LatLng mCenter;
    /**
     * Style codes read by recreateLine: dash 1 and 2 pick dotted types 0 and 1, anything else
     * solid; join 1 miter, 2 round, anything else bevel; cap 1 square, 2 arrow, 3 round, anything
     * else butt.
     */
    private int kLineDashType = 0;
    private int kLineJoinType = 0;
    private int kLineCapType = 0;

    /**
     * Every polyline this component currently has on the map; recreateLine keeps it in step with
     * select, and destroy removes its entries from the map.
     */
    private List<Polyline> mPolylineList = new ArrayList<>();
    /**
     * Lines currently drawn, as picked by MapUtil.separate; the subscriber replaces it on the main
     * thread, and the click-status methods search it for a line's source JSON.
     */
    private List<MultiLineObj> select = new ArrayList<>();
    /**
     * Every parsed line, written from the ext handler's thread and read on the io thread and in
     * onMapClick; it is swapped whole for a new list rather than filled in place.
     */
    private volatile List<MultiLineObj> allLine = new ArrayList<>();


    /**
     * Component-wide color and width, applied to every new polyline before a line's own values.
     */
    private int mStrokeColor = Color.BLACK;
    private float mStrokeWeight = 5;
    /**
     * Carries camera centers from onCameraChangeFinish and from both path setters into the
     * pipeline built in the constructor.
     */
    private PublishSubject<LatLng> publishSubject = PublishSubject.create();

    @Override
    public List<Polyline> getMapHolder() {
        return mPolylineList;
    }

    @Override
    public void gainClickStatus(Polyline mapHolder) {
        for (MultiLineObj obj : select) {
            if (mapHolder.equals(obj.polyline)) {
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("data", obj.originJson);
                getInstance().fireEvent(getRef(), "selected", param);
                break;
            }
        }
    }

    @Override
    public void cleanClickStatus(Polyline mapHolder) {
        for (MultiLineObj obj : select) {
            if (mapHolder.equals(obj.polyline)) {
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("data", obj.originJson);
                getInstance().fireEvent(getRef(), "deselected", param);
                break;
            }
        }
    }

    @Override
    public boolean onMapClick(LatLng param) {
        // MapUtil.getCenterArea computes line indexes from the tapped point, the map and allLine;
        // null sends no event, otherwise the list goes out as JSON text, for example indexes 0 and
        // 3 as [0,3], under idx.
        List<Integer> arr = MapUtil.getCenterArea(param.longitude, param.latitude, mMap, allLine);
        if (arr == null) return false;
        Map<String, Object> params = new HashMap<String, Object>();
        // Fallback, so the event still carries an empty JSON array if Gson fails.
        String str = "[]";
        try {
            str = new Gson().toJson(arr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("idx", str);
        getInstance().fireEvent(getRef(), "onSearchPolylineLine", params);
        // Returns false in every case, whether or not an event fired.
        return false;
    }

    public WXMapMultiPolyLineComponent(WXSDKInstance instance, WXDomObject node, WXVContainer container) {
        super(instance, node, container);
        // The map step runs on an io thread so that MapUtil.separate over all lines stays off the
        // main thread; only the drawing moves back to the main thread, where the AMap overlays are
        // changed.
        publishSubject
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<LatLng, List<MultiLineObj>>() {
                    int max = 0;

                    @Override
                    public List<MultiLineObj> apply(LatLng param) throws Exception {
                        // skip stale positions: only the latest camera center is processed
                        if (mCenter != param) return Collections.emptyList();
                        System.out.println(":::::::::::::::::: time : start : " + System.currentTimeMillis());
                        List<MultiLineObj> separate = MapUtil.separate(param.longitude, param.latitude, mMap, allLine);
                        System.out.println(":::::::::::::::::: time : end   : " + System.currentTimeMillis());
                        System.out.println(":::::::::::::::::: time : size  : " + separate.size());
                        return separate;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<MultiLineObj>>() {
                    @Override
                    public void accept(List<MultiLineObj> objects) throws Exception {
                        // An empty result, whether from a stale center or from separate itself,
                        // leaves the current select and overlays as they are.
                        if (objects.size() == 0) return;
                        select = objects;
                        // Incremental redraw: lines that are still selected keep their polylines.
                        recreateLine(false);
                    }
                });
    }

    /**
     * With rebuildAll true, every overlay is removed and rebuilt, which style changes need. With
     * false, polylines of lines still in select are kept and the rest are removed, so only newly
     * selected lines are drawn again.
     */
    private void recreateLine(boolean rebuildAll) {
        if (rebuildAll) {
            for (Polyline polyline : mPolylineList) {
                polyline.remove();
            }
            mPolylineList.clear();
        } else {
            // Example: with A and B drawn and select now B and C, B's polyline moves to kept, A's
            // is removed, and the loop below draws only C.
            ArrayList<Polyline> kept = new ArrayList<>();
            for (MultiLineObj obj : select) {
                if (obj.polyline != null && mPolylineList.contains(obj.polyline)) {
                    kept.add(obj.polyline);
                    mPolylineList.remove(obj.polyline);
                }
            }
            for (Polyline polyline : mPolylineList) {
                polyline.remove();
            }
            mPolylineList.clear();
            mPolylineList.addAll(kept);
        }

        for (MultiLineObj obj : select) {
            // Skips the polylines kept above; every other line in select gets a new polyline, even
            // one whose earlier polyline was just removed.
            if (mPolylineList.contains(obj.polyline)) continue;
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
            // The line keeps a reference to its polyline so that later incremental redraws and
            // click lookups can match it.
            Polyline polyline = mMap.addPolyline(options);
            obj.polyline = polyline;
            mPolylineList.add(polyline);
            polyline.setColor(mStrokeColor);
            polyline.setPoints(obj.mList);
            polyline.setWidth(mStrokeWeight);

            // A per-line color or width of zero means unset, so the component value set just above
            // stays.
            if (obj.strokeColor != 0) polyline.setColor(obj.strokeColor);
            if (obj.lineWidth != 0) polyline.setWidth(obj.lineWidth);
        }
    }


    @Override
    protected ViewGroup initComponentHostView(Context context) {
        // Only under a map view does the component get a map, draw and listen for camera moves;
        // elsewhere it still returns an empty host view, and since no camera center ever arrives,
        // nothing is drawn.
        if (getParent() != null) {
            if (getParent() instanceof WXMapViewComponent) {
                WXMapViewComponent component = (WXMapViewComponent) getParent();
                mMap = component.getHostView().getMap();
                // select is still empty here, because only the camera listener registered below
                // leads to it being filled, so this draws nothing yet.
                recreateLine(true);
                HCMapRecord.getInstance().registerCameraChangeListener(onCameraChangeListener);
                Util.printCurrentMethod("init");
            }
        }
        return new CHEmptyViewGroup(context);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Removes every overlay from the map and unregisters the listener, so finished camera
        // moves no longer feed the pipeline.
        for (Polyline polyline : mPolylineList) {
            polyline.remove();
        }
        HCMapRecord.getInstance().unRegisterCameraChangeListener(onCameraChangeListener);
    }

    private AMap.OnCameraChangeListener onCameraChangeListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            // Cloning gives each finished move a new object, so the reference check in the map
            // step drops any center queued before it.
            mCenter = cameraPosition.target.clone();
            publishSubject.onNext(mCenter);
        }
    };

    /**
     * 设置轨迹点
     * <p>
     * points 是一个 格式形如: [ {points: [ {latitude, longitude}, ... ], weight, strokeColor, lineWidth }, ... ] 数组
     */
    @WXComponentProp(name = "points")
    public void setPath(final String json) {
        // Parsing runs on the ext handler's thread into a new list, which then replaces allLine
        // whole, so the io-thread filter and map clicks never see it while it is filled.
        HcmobileApp.getExtHandle().post(new Runnable() {
            @Override
            public void run() {
                System.out.println("sqlTime: b :" + System.currentTimeMillis());
                final List<MultiLineObj> lines = new ArrayList<>();
                try {
                    JSONArray pathList = new JSONArray(json);
                    for (int i = 0, pathListLength = pathList.length(); i < pathListLength; i++) {
                        // Each line is parsed in its own try, so a malformed entry, such as one
                        // with no points array or a non-numeric weight, drops only that line.
                        try {
                            List<LatLng> points = new ArrayList<>();
                            JSONObject lineObj = pathList.getJSONObject(i);
                            // optString turns a JSON number into its text, so a number such as 3
                            // parses below, while non-numeric text makes valueOf throw and drops
                            // the line.
                            String weight = lineObj.optString("weight", null);
                            String strokeColor = lineObj.optString("strokeColor", null);
                            String lineWidth = lineObj.optString("lineWidth", null);

                            JSONArray pointsArr = lineObj.getJSONArray("points");
                            for (int j = 0; j < pointsArr.length(); j++) {
                                JSONObject point = pointsArr.getJSONObject(j);
                                double latitude = point.getDouble("latitude");
                                double longitude = point.getDouble("longitude");
                                points.add(new LatLng(latitude, longitude));
                            }
                            // A line needs at least two points; shorter ones are dropped without
                            // an error.
                            if (points.size() > 1) {
                                MultiLineObj obj = new MultiLineObj(points);
                                if (weight != null) obj.weight = Integer.valueOf(weight);
                                if (strokeColor != null) obj.strokeColor = Integer.valueOf(strokeColor);
                                if (lineWidth != null) obj.lineWidth = Float.valueOf(lineWidth);
                                // The entry's own JSON is kept so that selected and deselected
                                // events can send it back.
                                obj.originJson = lineObj.toString();
                                lines.add(obj);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    // If the whole string is not a JSON array, lines stays empty and allLine
                    // becomes an empty list.
                    e.printStackTrace();
                }
                allLine = lines;
                // Republishing the last center filters the new lines; before any camera move there
                // is no center, and nothing is drawn until one arrives.
                if (mCenter != null) publishSubject.onNext(mCenter);
            }
        });

    }

    /**
     * Reads lines from a SQLite table instead of a JSON string. The prop is a JSON object whose
     * table key names the table and whose points, weight, strokeColor and lineWidth keys name
     * columns, each defaulting to its own key name; for example, {table: routes} reads the points
     * column of every row of routes.
     */
    @WXComponentProp(name = "points2")
    public void setPath2(final String json) {
        HcmobileApp.getExtHandle().post(new Runnable() {
            @Override
            public void run() {
                System.out.println("sqlTime: x :" + System.currentTimeMillis());
                JSONObject params = null;
                try {
                    params = new JSONObject(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                String tableKey = params.optString("table", null);
                String pointsKey = params.optString("points", "points");
                String optWeight = params.optString("weight", "weight");
                String optColor = params.optString("strokeColor", "strokeColor");
                String optWidth = params.optString("lineWidth", "lineWidth");

                // Without a table name nothing is read, and allLine stays as it was.
                if (TextUtils.isEmpty(tableKey)) {
                    Log.e("powyin", "missing table key or points Points2");
                    return;
                }

                System.out.println(":::::::::::::::::::::::::::::1 " + System.currentTimeMillis());
                final List<MultiLineObj> lines = new ArrayList<>();
                //读取数据
                SQLiteDatabase db = DBOperator.getInstance().getReadableDatabase();
                String sql = "SELECT * FROM " + quoteIdentifier(tableKey);
                Cursor c = null;
                try {
                    c = db.rawQuery(sql, null);
                    if (c != null && c.moveToFirst()) {
                        //取出经纬度点
                        do {
                            // Rows with no points column, or with null in it, are skipped.
                            int columnIndex = c.getColumnIndex(pointsKey);
                            if (columnIndex >= 0 && !c.isNull(columnIndex)) {
                                String pointsValue = c.getString(columnIndex);
                                JSONArray pointsArr = new JSONArray(pointsValue);
                                List<LatLng> points = new ArrayList<>();
                                for (int j = 0; j < pointsArr.length(); j++) {
                                    JSONObject obj = pointsArr.getJSONObject(j);
                                    // Unlike setPath, a point missing latitude or longitude is
                                    // skipped instead of dropping the whole line.
                                    if (obj.has("latitude") && obj.has("longitude")) {
                                        double latitude = obj.getDouble("latitude");
                                        double longitude = obj.getDouble("longitude");
                                        points.add(new LatLng(latitude, longitude));
                                    }
                                }
                                if (points.size() > 1) {
                                    MultiLineObj row = new MultiLineObj(points);

                                    columnIndex = c.getColumnIndex(optWeight);
                                    // Each extra column applies only when it exists and is
                                    // non-null; otherwise the line keeps the value it was created
                                    // with.
                                    if (columnIndex >= 0 && !c.isNull(columnIndex)) row.weight = c.getDouble(columnIndex);

                                    columnIndex = c.getColumnIndex(optColor);
                                    if (columnIndex >= 0 && !c.isNull(columnIndex)) row.strokeColor = c.getInt(columnIndex);

                                    columnIndex = c.getColumnIndex(optWidth);
                                    if (columnIndex >= 0 && !c.isNull(columnIndex)) row.lineWidth = c.getFloat(columnIndex);
                                    // The whole row as JSON becomes the payload of selected and
                                    // deselected events.
                                    JSONObject memberObj = DBOperator.CursorToJsonObj(c);
                                    if (memberObj != null) row.originJson = memberObj.toString();
                                    lines.add(row);
                                }
                            }
                        } while (c.moveToNext());
                    }
                } catch (JSONException | SQLiteException e) {
                    // A JSON or SQLite error ends the read; the finally block still installs the
                    // rows read so far, but the return skips republishing the center, so they show
                    // only after the next camera move.
                    e.printStackTrace();
                    return;
                } finally {
                    // The rows read, all or up to an error, replace allLine whole, as in setPath.
                    allLine = lines;
                    if (c != null) {
                        c.close();
                    }
                    db.close();
                }

                System.out.println("sqlTime: y :" + System.currentTimeMillis());
                if (mCenter != null) publishSubject.onNext(mCenter);
            }
        });
    }

    /**
     * Wraps the name in double quotes and doubles any quote inside it, so my"tab becomes "my""tab"
     * and SQLite reads it as one identifier.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }


    /**
     * 设置轨迹线颜色
     */
    @WXComponentProp(name = "strokeColor")
    public void setStrokeColor(String hexString) {
        // Rebuilds only when the parsed color differs, since a rebuild removes and redraws every
        // line in select.
        int result = Util.parseColor(hexString);
        if (result != mStrokeColor) {
            mStrokeColor = result;
            recreateLine(true);
        }
    }

    /**
     * 设置轨迹线宽度
     */
    @WXComponentProp(name = "lineWidth")
    public void setStrokeWeight(float value) {
        // Exact float comparison; any change rebuilds all lines.
        if (mStrokeWeight != value) {
            mStrokeWeight = value;
            recreateLine(true);
        }
    }


    /**
     * 虚线类型
     */
    @WXComponentProp(name = "lineDashType")
    public void setLineDashType(int lineDashType) {
        // Dash, join and cap are set only through PolylineOptions when a polyline is created, so a
        // change needs a full rebuild rather than an update of existing polylines.
        if (lineDashType != kLineDashType) {
            kLineDashType = lineDashType;
            recreateLine(true);
        }
    }

    /**
     * 转角样式
     */
    @WXComponentProp(name = "lineJoinType")
    public void setLineJoinType(int lineJoinType) {
        // Codes other than 1 and 2 fall back to bevel joins in recreateLine.
        if (lineJoinType != kLineJoinType) {
            kLineJoinType = lineJoinType;
            recreateLine(true);
        }
    }

    /**
     * 首尾点样式
     */
    @WXComponentProp(name = "lineCapType")
    public void setLineCapType(int lineCapType) {
        // Codes other than 1, 2 and 3 fall back to the butt cap in recreateLine.
        if (lineCapType != kLineCapType) {
            kLineCapType = lineCapType;
            recreateLine(true);
        }
    }
}
