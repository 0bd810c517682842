/*
 * Hosts an AMap MapView as a Weex container and connects map events to Weex events and child
 * overlay components. initComponentHostView creates the view and runs initMap, which registers the
 * camera, touch, click, info-window and map-click listeners once, applies the UI settings and
 * fires "initCompleted". Children that are CHComponents expose their overlay objects through
 * getMapHolder; the click dispatcher and the info-window adapter search those lists to find the
 * owning child. A one-shot location request through locationSource centres the camera on the user
 * unless a "center" property arrived first. Most property setters dereference mAMap or mUiSettings
 * directly, so they depend on the host view having been created.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MultiPointItem;
import com.amap.api.maps.model.MyTrafficStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.services.core.LatLonPoint;
import com.lorsabex.hcmobile.plugins.map.util.HCMapRecord;
import com.lorsabex.hcmobile.plugins.map.util.HCMapUtil;
import com.lorsabex.hcmobile.util.Util;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.dom.WXImageQuality;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WXMapViewComponent extends WXVContainer<MapView> {
    /**
     * Both this and mAMap are assigned during initComponentHostView and stay null until then.
     */
    private MapView mMapView;
    private AMap mAMap;

    private UiSettings mUiSettings;
    /**
     * Assigned only when the creating context is an Activity; updateSetting passes it to
     * checkPermissions.
     */
    private Activity mActivity;
    /**
     * Keyed by marker id, which is what InfoWindowAdapter.render looks up; info-window components
     * register through getCachedInfoWindow.
     */
    private HashMap<String, WXMapInfoWindowComponent> mInfoWindowHashMap = new HashMap<>();

    private boolean isZoomGesturesEnable = true;
    private boolean isZoomShowButton = true;
    private boolean isCompassEnable = false;
    /**
     * Stays null until the "center" property is set; the user-location callback only moves the
     * camera while this is still null.
     */
    private LatLng centerLocation;
    private boolean enableLocationSearch = false;
    private boolean isTrafficEnable = true;
    /**
     * This field and currentClickObject together hold the current selection, so the previous child
     * can clear its state before another child gains it.
     */
    private CHComponent currentClickComponent;
    private Object currentClickObject;
    private static String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
    };
    private static final String TAG = "WXMapViewComponent";

    /**
     * Each activate call builds a new high-accuracy location client limited to a single fix. It
     * forwards only non-null locations with error code 0 to the listener and logs every other
     * result.
     */
    private LocationSource locationSource = new LocationSource() {
        @Override
        public void activate(OnLocationChangedListener listener) {
            AMapLocationClient mLocClient = new AMapLocationClient(getContext());
            AMapLocationClientOption mLocOption = new AMapLocationClientOption();
            mLocClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation amapLocation) {
                    if (listener != null && amapLocation != null) {
                        if (amapLocation != null
                                && amapLocation.getErrorCode() == 0) {
                            try {
                                listener.onLocationChanged(amapLocation);// 显示系统小蓝点
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                            Log.e(getClass().getSimpleName(), errText);
                        }
                    }
                }
            });

            mLocOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // One fix per activation, so each forceLocationToUserArea call produces at most one
            // callback.
            mLocOption.setOnceLocation(true);
            mLocClient.setLocationOption(mLocOption);
            mLocClient.startLocation();

        }

        @Override
        public void deactivate() {
        }
    };

    public WXMapViewComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected MapView initComponentHostView(Context context) {
        mMapView = new MapView(context);
        // No saved state is passed, so the map always starts fresh.
        mMapView.onCreate(null);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
        // Runs before the view is returned, so listeners and settings are in place before any
        // property setter can reach mAMap.
        initMap();
        return mMapView;
    }

    /**
     * Ignores null and repeat clicks on the selected object. It then finds the child whose holder
     * list contains the object. If no child owns it, nothing changes. Otherwise the old selection
     * is cleared before the new one is granted.
     */
    private void onChildComponentClick(Object obj) {
        System.out.println("click invoke -------> " + obj);
        if (obj != null) {
            if (obj.equals(currentClickObject)) {
                return; // 重复点击
            }
            CHComponent component = null;
            // 从属于本Component
            for (int idx = 0; idx < getChildCount(); idx++) {
                CHComponent candidate = getChild(idx) instanceof CHComponent ? (CHComponent) getChild(idx) : null;
                List objList = candidate == null ? null : candidate.getMapHolder();
                Object item = objList != null && objList.size() > 0 ? objList.get(0) : null;
                // Only the first holder item's class is compared, as a quick filter. For example,
                // a clicked Marker skips a child holding Polylines and is then searched for in a
                // child holding Markers.
                if (item != null && item.getClass() == obj.getClass()) {
                    if (objList.contains(obj)) {
                        component = candidate;
                        break;
                    }
                }
            }
            if (component == null) { // 点击的不是我们的Marker。。。。
                return;
            }
            if (currentClickComponent != null && currentClickObject != null) {
                currentClickComponent.cleanClickStatus(currentClickObject);
            }

            currentClickObject = obj;
            component.gainClickStatus(obj);
            currentClickComponent = component;
        }

    }

    /**
     * Set by setCenter so that the next camera-change finish reports "updateCenterLocation". It is
     * cleared after every finish, so later user drags do not report.
     */
    private boolean mInvokePositionChange;

    private void initMap() {
        // Listeners and settings are registered only on the first call, while "initCompleted"
        // fires on every call.
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            mAMap.setInfoWindowAdapter(new InfoWindowAdapter(this));
            mAMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                }
            });

            mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChangeFinish(CameraPosition position) {

                    // Each settled camera position is recorded in HCMapRecord before any event
                    // goes out.
                    HCMapRecord.getInstance().recordCurrentPosition(position);

                    onCameraChange(position);

                    if (mInvokePositionChange) {
                        HashMap<String, Object> params = new HashMap<>();
                        // Coordinates are sent as strings, not numbers.
                        params.put("latitude", String.valueOf(position.target.latitude));
                        params.put("longitude", String.valueOf(position.target.longitude));
                        getInstance().fireEvent(getRef(), "updateCenterLocation", params);
                    }
                    mInvokePositionChange = false;
                }

                @Override
                public void onCameraChange(CameraPosition position) {
                }
            });

            mAMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
                // Set by any move and checked on the final ACTION_UP. Down, move, up fires
                // "dragend"; a plain tap with no move fires nothing.
                boolean dragged = false;
                boolean possibleZoom = false;
                @Override
                public void onTouch(MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_UP:
                            if (dragged) {
                                // 拖动结束
                                getInstance().fireEvent(getRef(), "dragend");
                            }
                            dragged = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            dragged = true;
                            break;
                    }

                    // A second pointer going down fires willZoom, whatever pointer index its action
                    // carries. The following ACTION_UP or ACTION_CANCEL fires didZoom once and
                    // resets the flag.
                    switch (motionEvent.getActionMasked()){
                        case MotionEvent.ACTION_POINTER_DOWN:
                            possibleZoom = true;
                            Map<String, Object> params = new HashMap<>();
                            params.put("key", "放大开始");
                            getInstance().fireEvent(getRef(), "willZoom", params);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            if (possibleZoom) {
                                params = new HashMap<>();
                                params.put("key", "放大开始");
                                getInstance().fireEvent(getRef(), "didZoom", params);
                            }
                            possibleZoom = false;
                            break;
                    }

                }
            });

            mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    onChildComponentClick(marker);
                    // Returning true tells AMap the marker click is handled here.
                    return true;
                }
            });

            mAMap.setOnPolylineClickListener(new AMap.OnPolylineClickListener() {
                @Override
                public void onPolylineClick(Polyline polyline) {
                    onChildComponentClick(polyline);
                }
            });

            mMapView.getMap().setOnMultiPointClickListener(new AMap.OnMultiPointClickListener() {
                @Override
                public boolean onPointClick(MultiPointItem multiPointItem) {
                    onChildComponentClick(multiPointItem);
                    return true;
                }
            });

            mAMap.setOnMultiPointClickListener(new AMap.OnMultiPointClickListener() {
                @Override
                public boolean onPointClick(MultiPointItem multiPointItem) {
                    onChildComponentClick(multiPointItem);
                    return true;
                }
            });

            // Subclassing InfoWindowAdapter lets super.getInfoWindow reuse render's lookup in
            // mInfoWindowHashMap before falling back to the children.
            mAMap.setInfoWindowAdapter(new InfoWindowAdapter(this) {
                @Override
                public View getInfoWindow(Marker marker) {
                    // The info window view is the cached info-window component's for the marker,
                    // else the one from the child whose holder list contains the marker. It is null
                    // when neither has one.
                    if (marker != null) {
                        View cached = super.getInfoWindow(marker);
                        if (cached != null) {
                            return cached;
                        }
                        for (int idx = 0; idx < getChildCount(); idx++) {
                            CHComponent com = getChild(idx) instanceof CHComponent ? (CHComponent) getChild(idx) : null;
                            List objList = com == null ? null : com.getMapHolder();

                            if (objList != null && objList.contains(marker)) {

                                return com.getExtraUI(marker);
                            }
                        }

                    }
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    // Always null, so the info-window view comes only from getInfoWindow.
                    return null;
                }
            });

            // Children get the tap in order, and the first one whose onMapClick returns true stops
            // the loop. With two overlapping polygons, the earlier child wins.
            mAMap.setOnMapClickListener(new AMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    for (int idx = 0; idx < getChildCount(); idx++) {
                        CHComponent com = getChild(idx) instanceof CHComponent ? (CHComponent) getChild(idx) : null;
                        if (com != null && com.onMapClick(latLng)) {
                            break;
                        }
                    }
                }
            });

            updateSetting();
        }
        getInstance().fireEvent(getRef(), "initCompleted", null);

    }

    /**
     * Applies the stored UI flags. The location button is enabled only if the permissions are
     * already granted, with no prompt. Traffic colours, the location source, traffic display and
     * zoom 15 come next, then a one-shot locate to centre on the user.
     */
    private void updateSetting() {
        mUiSettings = mAMap.getUiSettings();
        mUiSettings.setZoomGesturesEnabled(isZoomGesturesEnable);
        mUiSettings.setZoomControlsEnabled(isZoomShowButton);
        mUiSettings.setCompassEnabled(isCompassEnable);

        if (checkPermissions(mActivity, permissions)) {
            ampEnableLocationSearch();
        }

        // Each of the four congestion levels gets its own ARGB colour.
        MyTrafficStyle myTrafficStyle = new MyTrafficStyle();
        myTrafficStyle.setSeriousCongestedColor(0xff92000a);
        myTrafficStyle.setCongestedColor(0xffea0312);
        myTrafficStyle.setSlowColor(0xffff7508);
        myTrafficStyle.setSmoothColor(0xff00a209);
        mAMap.setMyTrafficStyle(myTrafficStyle);

        mAMap.setLocationSource(locationSource);

        mAMap.setTrafficEnabled(isTrafficEnable);

        mAMap.moveCamera(CameraUpdateFactory.zoomTo(15));

        forceLocationToUserArea();


    }

    /**
     * Becomes true only after a fix with a non-zero latitude. Until then, every call to
     * forceLocationToUserArea (from updateSetting and setApiKey) starts another location request.
     */
    private boolean hasMoveToUserCenter = false;

    private void forceLocationToUserArea() {
        if (!hasMoveToUserCenter) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // A latitude of exactly 0 is treated as no usable fix, so later calls keep
                    // retrying.
                    if (location != null && location.getLatitude() != 0) {
                        hasMoveToUserCenter = true;
                    }
                    // locationSource forwards only non-null successful fixes, so location is
                    // non-null when this branch runs.
                    if (centerLocation == null) {
                        // 如果之前尚且还没设置Center。设置用户中心为中心。
                        mAMap.moveCamera(CameraUpdateFactory.zoomTo(15));
                        // The single fix is passed as a one-element list to HCMapUtil.zoomToSpan.
                        HCMapUtil.zoomToSpan(mAMap, Collections.singletonList(new LatLonPoint(location.getLatitude(), location.getLongitude())));
                    }
                }
            });
        }
    }

    @Override
    public void onActivityPause() {
        // Lifecycle calls are forwarded to the MapView, as the AMap view requires.
        mMapView.onPause();
        locationSource.deactivate();
    }

    @Override
    public void onActivityResume() {
        mMapView.onResume();
    }

    @Override
    public void onActivityDestroy() {
        mMapView.onDestroy();
    }

    @WXComponentProp(name = "apiKey")
    public void setApiKey(String metaData) {
        Util.printCurrentMethod(metaData);
        try {
            JSONObject data = new JSONObject(metaData);
            String key = data.optString("android");
            HCMapRecord.getInstance().initOrSaveMapKey(key);
            forceLocationToUserArea();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @WXComponentProp(name = "showTraffic")
    public void enableTraffic(boolean enable) {
        this.isTrafficEnable = enable;
        // Needs mAMap, so it only works after the host view exists.
        mAMap.setTrafficEnabled(isTrafficEnable);
    }

    @WXComponentProp(name = "showScale")
    public void setScaleEnable(boolean enable) {
        this.isZoomShowButton = enable;
        // Toggles the scale control.
        mUiSettings.setScaleControlsEnabled(enable);
    }

    @WXComponentProp(name = "zoomEnabled")
    public void setZoomEnable(boolean enable) {
        this.isZoomGesturesEnable = enable;
        mUiSettings.setZoomGesturesEnabled(isZoomGesturesEnable);
    }

    @WXComponentProp(name = "zoomLevel")
    public void setZoom(int zoom) {
        // Jumps to the zoom level without animation.
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    @WXComponentProp(name = "showCompass")
    public void setCompass(boolean enable) {
        this.isCompassEnable = enable;
        mUiSettings.setCompassEnabled(enable);
    }

    @WXComponentProp(name = "showPositioning")
    public void enableLocationSearch(boolean enable) {
        Util.printCurrentMethod("" + enable);
        this.enableLocationSearch = enable;
        Util.askPermission(getContext(), permissions, "需要获取您的定位权限")
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean grant) {
                        ampEnableLocationSearch();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

    }

    @WXComponentProp(name = "showUserLocation")
    public void ennableUserLocationIcon(boolean enabled) {
        mAMap.setMyLocationEnabled(enabled);
    }

    @WXComponentProp(name = "marker")
    public void setMarker(String data) {
        try {
            JSONArray values = new JSONArray(data);
            for (int idx = 0; idx < values.length(); idx++) {
                JSONObject sub = values.optJSONObject(idx);
                if (sub != null) {
                    JSONArray position = sub.optJSONArray("position");
                    String title = sub.optString("title");
                    String icon = sub.optString("icon"); // image URL.

                    if (position != null) {
                        LatLng latlng = new LatLng(position.optDouble(1), position.optDouble(0));
                        MarkerOptions options = new MarkerOptions();
                        options.draggable(true);
                        options.setFlat(true);
                        options.position(latlng);
                        if (!TextUtils.isEmpty(title)) {
                            options.title(title);
                        }
                        if (!TextUtils.isEmpty(icon)) {
                            IWXImgLoaderAdapter loader = WXSDKManager.getInstance().getIWXImgLoaderAdapter();
                            ImageView imageView = new ImageView(getContext());
                            // The ImageView starts at 1×1. Once loading finishes it is resized to
                            // wrap its content, turned into the marker icon, and only then is the
                            // marker added. With no image loader adapter, no marker is added for
                            // an icon entry.
                            imageView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            if (loader != null) {
                                WXImageStrategy strategy = new WXImageStrategy();
                                strategy.setImageListener(new WXImageStrategy.ImageListener() {
                                    @Override
                                    public void onImageFinish(String url, ImageView view, boolean result, Map extra) {
                                        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                        options.icon(BitmapDescriptorFactory.fromView(view));
                                        mAMap.addMarker(options);
                                    }
                                });
                                strategy.placeHolder = icon;
                                loader.setImage(icon, imageView, WXImageQuality.NORMAL, strategy);

                            }
                        } else {
                            mAMap.addMarker(options);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addSubView(View child, int index) {
        // Skips the empty placeholder hosts returned by overlay components such as the polygon, so
        // only real views enter the MapView.
        if (!(child instanceof CHEmptyViewGroup)) {
            super.addSubView(child, index);
        }
    }

    @WXComponentProp(name = "center")
    public void setCenter(String data) {
        Log.i(TAG, "center: " + data);
        try {
            JSONObject object = new JSONObject(data);
            centerLocation = new LatLng(object.optDouble("latitude"), object.optDouble("longitude"));
            mInvokePositionChange = true;
            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(centerLocation));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * When enabled, shows the location button and asks AMap to locate once; exceptions from
     * setMyLocationType are swallowed. When disabled, it calls deactivate and hides the button.
     */
    private void ampEnableLocationSearch() {
        if (enableLocationSearch) {
            mUiSettings.setMyLocationButtonEnabled(true);
            try {
                mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);//定位一次，且将视角移动到地图中心点。
            } catch (Exception ignore) {
            }
        } else {
            locationSource.deactivate();
            mUiSettings.setMyLocationButtonEnabled(false);
        }
    }

    @WXComponentProp(name = "scrollEnabled")
    public void setScrollEnable(boolean enable){
        mUiSettings.setScrollGesturesEnabled(enable);
    }

    /**
     * Only checks permissions and never requests them. Returns true only if every permission is
     * granted, and an empty or null array counts as granted. A short toast appears for each denied
     * permission where Android suggests showing a rationale.
     */
    public boolean checkPermissions(Activity activity, String[] permissions) {
        boolean granted = true;
        if (null != permissions && permissions.length > 0) {
            for (String permission : permissions) {
                if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity, permission)) {
                    granted = false;
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        Toast.makeText(activity, "please give me the permissions", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        return granted;
    }

    /**
     * Returns the live map, so callers' additions are what render later finds.
     */
    public HashMap<String, WXMapInfoWindowComponent> getCachedInfoWindow() {
        return mInfoWindowHashMap;
    }

    /**
     * Static, so it reaches the component only through the explicit reference passed in.
     */
    private static class InfoWindowAdapter implements AMap.InfoWindowAdapter {
        private WXMapViewComponent mWXMapViewComponent;

        InfoWindowAdapter(WXMapViewComponent component) {
            mWXMapViewComponent = component;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return render(marker);
        }

        @Override
        public View getInfoContents(Marker marker) {
            return render(marker);
        }

        /**
         * Window and contents both use the same lookup by marker id, and null means no cached
         * component exists for that marker.
         */
        private View render(Marker marker) {
            WXMapInfoWindowComponent comp = mWXMapViewComponent.mInfoWindowHashMap.get(marker.getId());
            if (comp != null) {
                // The window is sized to its content.
                comp.getHostView().getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                comp.getHostView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                return comp.getHostView();
            }
            return null;
        }
    }
}
