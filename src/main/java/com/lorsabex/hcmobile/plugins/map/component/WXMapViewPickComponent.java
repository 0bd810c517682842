/*
 * Hosts an AMap map inside a Weex container so a page can pick a location, reporting camera, drag
 * and click activity back as Weex events. The host view is built first, then initMap wires
 * listeners and updateSetting applies UI flags and starts a one-shot location fix through
 * locationSource. The mInvokePositionChange flag is shared between the property setters and the
 * camera listener, so only programmatic moves and the first settle after load emit
 * updateCenterLocation. Marker and polyline clicks are routed to whichever CHComponent child lists
 * the clicked object among its map holders, and that child keeps a highlighted state until another
 * object is clicked. Location permission is requested on demand, and the grant callback replays
 * enableLocationSearch.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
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

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Child views are added to the MapView, while the map objects themselves are owned by CHComponent
 * children and reported through getMapHolder.
 */
public class WXMapViewPickComponent extends WXVContainer<MapView> {

    private static final String TAG = "WXMapViewComponent";
    /**
     * Matched in onRequestPermissionsResult so only this component's own permission request
     * replays the location setup.
     */
    private final static int REQUEST_CODE_MAPVIEW = 10001;
    /**
     * Both permissions are checked together by checkPermissions, and location is treated as
     * granted only when every entry is granted.
     */
    private static String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
    };
    /**
     * Keyed by marker id and read by InfoWindowAdapter.render; other code fills it through
     * getCachedInfoWindow.
     */
    private HashMap<String, WXMapInfoWindowComponent> mInfoWindowHashMap = new HashMap<>();
    private MapView mMapView;
    private AMap mAMap;
    /**
     * Stays null when the context is not an Activity, in which case requestPermissions returns
     * false on Android M and later.
     */
    private Activity mActivity;

    /**
     * These defaults are pushed to UiSettings by updateSetting and rewritten by the matching
     * property setters.
     */
    private boolean isScaleEnable = true;
    private boolean isZoomEnable = false;
    private boolean isCompassEnable = true;
    private boolean enableLocationSearch = false;

    /**
     * One-shot flag: set by map load, setCenter and setZoom, read and cleared on the next camera
     * settle.
     */
    private boolean mInvokePositionChange;

    private UiSettings mUiSettings;

    /**
     * Set only by setCenter; while it is null, the first location fix zooms the map to the user's
     * position.
     */
    private LatLng centerLocation;

    public WXMapViewPickComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected MapView initComponentHostView(Context context) {
        mMapView = new MapView(context);
        // The MapView must receive onCreate before getMap is used in initMap; null means there is
        // no saved state to restore.
        mMapView.onCreate(null);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
        initMap();
        // Runs after initMap, so the map and its listeners already exist.
        HCMapRecord.getInstance().initOrSaveMapKey(null);
        return mMapView;
    }

    /**
     * Child that currently shows a highlighted state and the map object that triggered it; cleared
     * only when another child gains the highlight.
     */
    private CHComponent currentClickComponent;
    private Object      currentClickObject;

    /**
     * Finds the child whose holder list contains the clicked map object, removes the previous
     * highlight, then highlights the new one. Clicking the same object twice returns at the first
     * check. The inner break only leaves the holder loop, so if two children hold the object the
     * later one wins. If no child holds it, the old highlight stays untouched.
     */
    private void onChildComponentClick(Object param)
    {
        if (param != null && param.equals(currentClickObject))
        {
            return;
        }
        CHComponent clickComponent = null;
        for (int i = 0; i < getChildCount(); i ++)
        {
            CHComponent child = (getChild(i) instanceof CHComponent) ? (CHComponent) getChild(i) : null;
            List holders = (child == null) ? null : child.getMapHolder();
            for (int j = 0; holders != null && j < holders.size(); j ++)
            {
                if (holders.get(j) != null && holders.get(j).equals(param))
                {
                    clickComponent = child;
                    break;
                }
            }
        }
        if (clickComponent == null)
        {
            return;
        }
        // Both fields must be set before the old highlight is cleared, since cleanClickStatus
        // needs the object that was highlighted.
        if (currentClickComponent != null && currentClickObject != null)
        {
            currentClickComponent.cleanClickStatus(currentClickObject);
        }
        for (int i = 0; i < getChildCount(); i ++)
        {
            CHComponent child = (getChild(i) instanceof CHComponent) ? (CHComponent) getChild(i) : null;
            if (child == null)
            {
                continue;
            }
            if (child == clickComponent)
            {
                child.gainClickStatus(param);
                currentClickComponent = child;
                currentClickObject = param;
                break;
            }
        }
    }

    /**
     * Wires all map listeners only on the first call, but fires initCompleted on every call.
     */
    private void initMap() {
        if (mAMap==null) {
            mAMap = mMapView.getMap();
            // Replaced by the subclassed adapter registered below, which reaches this cache lookup
            // through super.
            mAMap.setInfoWindowAdapter(new InfoWindowAdapter(this));
            mAMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    // Marks the first camera settle after load so it reports the starting center.
                    mInvokePositionChange = true;
                }
            });
            mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {

                }

                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    // Every settle is recorded, whether or not an event is fired.
                    HCMapRecord.getInstance().recordCurrentPosition(cameraPosition);
                    if(mInvokePositionChange){
                        Map<String, Object> params = new HashMap<>();
                        params.put("latitude", String.valueOf(cameraPosition.target.latitude));
                        params.put("longitude", String.valueOf(cameraPosition.target.longitude));
                        getInstance().fireEvent(getRef(), "updateCenterLocation", params);
                    }
                    // Cleared after every settle, so a user pan that ends later finds it false.
                    // For example, setCenter sets it, the camera settles and fires
                    // updateCenterLocation, and then a finger drag settles silently and only
                    // dragend is reported.
                    mInvokePositionChange = false;
                }
            });
            mAMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {

                // Kept per listener instance across touch events, so a plain tap with no
                // ACTION_MOVE ends without a dragend event.
                boolean dragged = false;

                @Override
                public void onTouch(MotionEvent motionEvent) {
                    switch (motionEvent.getAction()){
                        case MotionEvent.ACTION_MOVE:
                            dragged = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            // 手指松开，通知拖动结束
                            if(dragged){
                                getInstance().fireEvent(getRef(), "dragend");
                            }
                            dragged = false;
                            break;
                        default:break;
                    }
                }
            });
            mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    System.out.println(":::::::::::::::::::::::: Marker click");
                    onChildComponentClick(marker);
                    // Returning true tells AMap the click is handled, so its default marker
                    // handling does not run.
                    return true;
                }
            });
            mAMap.setOnPolylineClickListener(new AMap.OnPolylineClickListener() {
                @Override
                public void onPolylineClick(Polyline polyline) {
                    System.out.println(":::::::::::::::::::::::: Polyline click");
                    onChildComponentClick(polyline);
                }
            });
            mAMap.setInfoWindowAdapter(new InfoWindowAdapter(this) {
                @Override
                public View getInfoWindow(Marker marker) {
                    // Returns the cached info-window component's view for this marker, else the
                    // extra UI of the first child whose holders contain it, or null to leave the
                    // default window.
                    if (marker != null) {
                        View cached = super.getInfoWindow(marker);
                        if (cached != null) {
                            return cached;
                        }
                        for (int i = 0; i < getChildCount(); i ++)
                        {
                            CHComponent child = (getChild(i) instanceof CHComponent) ? (CHComponent) getChild(i) : null;
                            List holders = (child == null) ? null : child.getMapHolder();
                            for (int j = 0; holders != null && j < holders.size(); j ++)
                            {
                                // Compared with equals against each holder entry, the same match
                                // rule used by onChildComponentClick.
                                if (marker.equals(holders.get(j)))
                                {
                                    return child.getExtraUI(marker);
                                }
                            }
                        }
                    }
                    return null;
                }
                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });
            // Needs mAMap to be assigned above, since it reads the map's UiSettings.
            updateSetting();
        }

        getInstance().fireEvent(this.getRef(),"initCompleted",null);

    }

    /**
     * Applies the flag fields to UiSettings, turns on the location button only if permission is
     * already held, sets traffic colors and starts one location fix. The listener handed to
     * activate is held by locationSource until deactivate clears it or a later activate replaces
     * it.
     */
    private void updateSetting() {
        mUiSettings = mAMap.getUiSettings();
        mUiSettings.setScaleControlsEnabled(isScaleEnable);
        mUiSettings.setZoomControlsEnabled(isZoomEnable);
        mUiSettings.setCompassEnabled(isCompassEnable);
        boolean granted = checkPermissions(mActivity, permissions);
        if (granted) {
            _enableLocationSearch(enableLocationSearch);
        }
        mUiSettings.setAllGesturesEnabled(true);

        //自定义路况图标颜色
        MyTrafficStyle myTrafficStyle=new MyTrafficStyle();
        // Each traffic level gets an opaque ARGB color int.
        myTrafficStyle.setSeriousCongestedColor(0xff92000a);
        myTrafficStyle.setCongestedColor(0xffea0312);
        myTrafficStyle.setSlowColor(0xffff7508);
        myTrafficStyle.setSmoothColor(0xff00a209);
        mAMap.setMyTrafficStyle(myTrafficStyle);
        mAMap.setLocationSource(locationSource);

        // Activated directly so a fix is requested at startup without waiting for the map to ask
        // for one.
        locationSource.activate(new LocationSource.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {

                // An explicit center from setCenter takes priority, so the fix only moves the
                // camera when no center was given.
                if(centerLocation==null){
                    // Goes through the public setter, which may trigger a permission request if
                    // permission is still missing.
                    enableLocationSearch(true);
                    mAMap.setMyLocationEnabled(true);
                    // A span of one point centers the map on the user's fix.
                    HCMapUtil.zoomToSpan(mAMap,
                            Collections.singletonList(
                                    new LatLonPoint(location.getLatitude(),location.getLongitude()))
                    );
                }
            }
        });
    }

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
    }

    @Override
    public void onActivityPause() {
        mMapView.onPause();
        // Stops and destroys the location client. Resume restarts only the map view, and location
        // resumes only when activate is called again.
        locationSource.deactivate();
    }

    @Override
    public void onActivityResume() {
        mMapView.onResume();
    }

    /**
     * Returns true when location may be used now. Below Android M no runtime request is needed. On
     * M and later, a missing Activity gives false, and missing permissions open the system dialog
     * and give false, with the answer delivered later to onRequestPermissionsResult.
     */
    private boolean requestPermissions() {
        boolean needRequestPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (needRequestPermission) {
            if (mActivity == null) {
                return false;
            }
            if (!checkPermissions(mActivity, permissions)) {
                ActivityCompat.requestPermissions(mActivity, permissions, REQUEST_CODE_MAPVIEW);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onActivityDestroy() {
        mMapView.onDestroy();
    }

    /**
     * The UiSettings setters need mUiSettings, which exists only once initComponentHostView has
     * run initMap.
     */
    @WXComponentProp(name = "showScale")
    public void setScaleEnable(boolean enable) {
        this.isScaleEnable = enable;
        mUiSettings.setScaleControlsEnabled(enable);
    }

    @WXComponentProp(name = "zoomEnabled")
    public void setZoomEnable(boolean enable) {
        this.isZoomEnable = enable;
        mUiSettings.setZoomControlsEnabled(enable);
    }

    @WXComponentProp(name = "zoomLevel")
    public void setZoom(int zoom) {
        // Set before moving so the settle from this zoom reports the new center through
        // updateCenterLocation.
        mInvokePositionChange = true;
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }



    @WXComponentProp(name = "showCompass")
    public void setCompass(boolean visible) {
        this.isCompassEnable = visible;
        mUiSettings.setCompassEnabled(visible);
    }

    @WXComponentProp(name = "showPositioning")
    public void enableLocationSearch(boolean enable) {
        Util.printCurrentMethod(""+enable);
        // Stored first so onRequestPermissionsResult can replay the requested state after the user
        // answers the dialog.
        this.enableLocationSearch = enable;
        boolean requested = requestPermissions();
        if (requested) {
            _enableLocationSearch(enable);
        }
    }

    @WXComponentProp(name = "showUserLocation")
    public void ennableUserLocationIcon(boolean enable){
        mAMap.setMyLocationEnabled(enable);
    }

    @WXComponentProp(name = "scrollEnabled")
    public void setScrollEnable(boolean enable) {
        mUiSettings.setScrollGesturesEnabled(enable);
    }

    /**
     * Expects a JSON array of objects with position as [longitude, latitude], plus optional title
     * and icon. For example, position [116.4, 39.9] gives LatLng(39.9, 116.4). Entries that are
     * not objects or lack position are skipped. A parse error logs and stops at that point.
     */
    @WXComponentProp(name = "marker")
    public void setMarker(String markerJSON) {
        try {
            JSONArray markers = new JSONArray(markerJSON);
            for (int i = 0; i < markers.length(); i ++) {
                JSONObject marker = markers.optJSONObject(i);
                if (marker != null) {
                    JSONArray position = marker.optJSONArray("position");
                    String title = marker.optString("title");
                    String icon = marker.optString("icon");
                    if (position != null) {
                        LatLng latLng = new LatLng(position.optDouble(1), position.optDouble(0));
                        final MarkerOptions markerOptions = new MarkerOptions();
                        // Each marker is draggable and flat.
                        markerOptions.draggable(true);
                        markerOptions.setFlat(true);
                        markerOptions.position(latLng);
                        if (!TextUtils.isEmpty(title)) {
                            markerOptions.title(title);
                        }
                        if (!TextUtils.isEmpty(icon)) {
                            IWXImgLoaderAdapter adapter = WXSDKManager.getInstance().getIWXImgLoaderAdapter();

                            ImageView imageView = new ImageView(getContext());

                            // Starts at 1x1 and is switched to WRAP_CONTENT in the image callback,
                            // so fromView renders the loaded image at its own size.
                            imageView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));

                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            if (adapter != null) {
                                WXImageStrategy strategy = new WXImageStrategy();
                                strategy.setImageListener(new WXImageStrategy.ImageListener() {

                                    @Override
                                    public void onImageFinish(String url, ImageView view, boolean result, Map extra) {
                                        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                        // The marker is added only after the image arrives, since
                                        // its icon is built from the loaded view.
                                        markerOptions.icon(BitmapDescriptorFactory.fromView(view));
                                        mAMap.addMarker(markerOptions);
                                    }
                                });
                                // The icon URL also serves as the placeholder for the loader.
                                strategy.placeHolder = icon;
                                adapter.setImage(icon, imageView, WXImageQuality.NORMAL, strategy);
                            }
                        } else {
                            // Markers without an icon are added at once, using the default marker
                            // image.
                            mAMap.addMarker(markerOptions);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addSubView(View view, int index) {
        // ViewStub children are dropped rather than attached to the MapView.
        if (!(view instanceof ViewStub)) {
            super.addSubView(view, index);
        }
    }

    /**
     * Takes a JSON object such as {"latitude":39.9,"longitude":116.4}; missing keys become NaN
     * through optDouble. Invalid JSON is logged and leaves the center and camera unchanged.
     */
    @WXComponentProp(name = "center")
    public void setCenter(String center) {
        Log.i(TAG, "center: " + center);

        try {
            JSONObject centerObject = new JSONObject(center);
            // Storing centerLocation also stops the first location fix from overriding this
            // center.
            centerLocation = new LatLng(centerObject.optDouble("latitude"), centerObject.optDouble("longitude"));
            mInvokePositionChange = true;
            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(centerLocation));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Assumes permission is already settled. Enabling shows the location button and sets the
     * locate display type. Disabling stops the location client through locationSource and hides
     * the button.
     */
    private void _enableLocationSearch(boolean enable) {
        if (enable) {
            mUiSettings.setMyLocationButtonEnabled(true);
            try {
                // A failure in setMyLocationType is logged so the button setting above still
                // applies.
                mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
            }catch (Exception e){
                e.printStackTrace();
            }

        } else {
            locationSource.deactivate();
            mUiSettings.setMyLocationButtonEnabled(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_MAPVIEW) {
            // Re-reads the actual permission state instead of reading grantResults, and the
            // permissions checked are those the system reports for this request.
            boolean granted = checkPermissions(mActivity, permissions);
            if (granted) {
                // Replayed only when location was requested as on, since a stored false needs no
                // permission.
                if(enableLocationSearch)
                    enableLocationSearch(enableLocationSearch);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns true only if every listed permission is granted; a null or empty array gives true. A
     * short toast is shown for each denied permission the system marks as needing a rationale.
     */
    public boolean checkPermissions(Activity activity, String[] permissions) {
        boolean granted = true;
        if (permissions != null && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                int permission = ContextCompat.checkSelfPermission(activity, permissions[i]);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                        Toast.makeText(activity, "please give me the permissions", Toast.LENGTH_SHORT).show();
                    }
                    granted = false;
                }
            }
        }
        return granted;
    }

    /**
     * Returns the live map itself, so entries added by callers are what render finds.
     */
    public HashMap<String, WXMapInfoWindowComponent> getCachedInfoWindow() {
        return mInfoWindowHashMap;
    }

    /**
     * Static so it holds only the component reference it is given. Both window and contents
     * resolve to the same cached view.
     */
    private static class InfoWindowAdapter implements AMap.InfoWindowAdapter {
        private WXMapViewPickComponent mWXMapViewComponent;
        InfoWindowAdapter(WXMapViewPickComponent component) {
            this.mWXMapViewComponent = component;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return render(marker);
        }

        @Override
        public View getInfoContents(Marker marker) {
            return render(marker);
        }

        private View render(Marker marker) {
            // A marker with no cached component yields null, which leaves AMap to its own window.
            WXMapInfoWindowComponent component = mWXMapViewComponent.mInfoWindowHashMap.get(marker.getId());
            if (component != null) {
                // Forces the host view's existing layout params to wrap content, so the host view
                // must already have layout params.
                component.getHostView().getLayoutParams().width  = ViewGroup.LayoutParams.WRAP_CONTENT;
                component.getHostView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                return component.getHostView();
            }
            return null;
        }
    }


    /**
     * Creates its client lazily on the first activate and reuses it on later ones until deactivate
     * destroys it and nulls the field. Each activate starts one high-accuracy fix, because the
     * option is set to a single location.
     */
    private LocationSource locationSource = new LocationSource() {

        OnLocationChangedListener mLocationChangedListener;

        private AMapLocationClient mLocationClient;

        @Override
        public void activate(OnLocationChangedListener onLocationChangedListener) {
            mLocationChangedListener = onLocationChangedListener;
            if (mLocationClient == null) {
                mLocationClient = new AMapLocationClient(getContext());
                AMapLocationClientOption option = new AMapLocationClientOption();
                mLocationClient.setLocationListener(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation) {
                        if (mLocationChangedListener != null && aMapLocation != null) {
                            // An error code of 0 marks a good fix, which is passed on to the
                            // current listener. Other codes are only logged, with the code and
                            // info.
                            if (aMapLocation.getErrorCode() == 0) {
                                // An exception from the listener is caught so it cannot escape the
                                // location client's callback.
                                try {
                                    mLocationChangedListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                                Log.e(getClass().getSimpleName(), errText);
                            }
                        }
                    }
                });
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                option.setOnceLocation(true);
                mLocationClient.setLocationOption(option);
            }
            mLocationClient.startLocation();
        }

        @Override
        public void deactivate() {
            mLocationChangedListener = null;
            if (mLocationClient != null) {
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
            }
            mLocationClient = null;
        }
    };

}
