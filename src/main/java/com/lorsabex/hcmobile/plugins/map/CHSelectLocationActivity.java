/*
 * A map screen where the user picks a location, and the choice is sent back to JavaScript through
 * the static callback. Each time the camera stops moving, its target point is reverse geocoded and
 * the list is refilled with a "[位置]" entry for that exact point, followed by nearby POIs. Tapping
 * a row selects it and pans the map there; its select button asks for confirmation before result
 * reports the point and finishes. A one-shot location fix places the user marker and centres the
 * map unless an intent "center" extra already did. The flags isCameraListener and centerLocation
 * are shared between these callbacks to skip one reverse geocode or one recentre.
 */
package com.lorsabex.hcmobile.plugins.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.powyin.scroll.adapter.AdapterDelegate;
import com.powyin.scroll.adapter.MultipleRecycleAdapter;
import com.powyin.scroll.adapter.PowViewHolder;
import com.lorsabex.hcmobile.plugins.map.adapter.ViewHolderLocationSelect;
import com.lorsabex.hcmobile.plugins.map.mode.SearchInfo;
import com.lorsabex.hcmobile.plugins.map.util.HCMapRecord;
import com.lorsabex.hcmobile.plugins.map.util.HCMapUtil;
import com.lorsabex.hcmobile.util.Util;
import com.lorsabex.inner_hcmobile.R;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CHSelectLocationActivity extends Activity {

    /**
     * Receives the JSON built in result; while it is null the screen still closes but nothing is
     * reported.
     */
    public static JSCallback callback;
    private ImageView iv_back, iv_myLocation;
    public MapView mMapView = null;
    private AMap aMap;

    /**
     * Created on the first successful fix and moved on later fixes, so the map shows a single user
     * marker.
     */
    private Marker userLocationMarker;
    private LatLng userLocationLatLng;

    // 声明AMapLocationClient类对象
    private AMapLocationClient mLocationClient = null;
    //地图中心坐标
    private LatLng centerLocation;

    private MultipleRecycleAdapter<SearchInfo> multipleRecycleAdapter;
    /**
     * Set to false just before the camera pans to a tapped row. The next camera-finish callback
     * then skips the reverse geocode, which keeps the current list and selection, and resets the
     * flag to true.
     */
    private boolean isCameraListener = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hc_plugin_map_select_location_layout);

        HCMapRecord.getInstance().initOrSaveMapKey(null);

        // initView must run before initListener because the listeners are attached to the views it
        // looks up.
        initView();
        initListener();

        //必须要写
        mMapView.onCreate(savedInstanceState);

        // The adapter must exist before initData registers the camera listener, because every
        // finished camera move loads results into it.
        multipleRecycleAdapter = MultipleRecycleAdapter.getByViewHolder(this, ViewHolderLocationSelect.class);
        multipleRecycleAdapter.setOnItemClickListener(new AdapterDelegate.OnItemClickListener<SearchInfo>() {
            @Override
            public void onClick(PowViewHolder<SearchInfo> holder, SearchInfo info, int position, int type) {
                // A row tap marks only this item as selected and moves the map to its point at the
                // current zoom, without triggering a new search.
                if (type == R.id.hc_map_select_relativelayout) {
                    List<SearchInfo> lists = multipleRecycleAdapter.getDataList();
                    for (SearchInfo item : lists) {
                        item.isSelect = false;
                    }
                    info.isSelect = true;
                    multipleRecycleAdapter.notifyDataSetChanged();
                    isCameraListener = false;
                    LatLonPoint point = info.getPoint();
                    LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, aMap.getCameraPosition().zoom));
                } else if (type == R.id.hc_map_select_tv_select) {
                    // The select button does not move the map; it only asks for confirmation
                    // before returning this item.
                    selectConfigAlert(info);
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.hc_map_select_listview);
        recyclerView.setAdapter(multipleRecycleAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // initData assigns aMap, so the centre animation below can only run after it.
        initData();

        // 地图已初始化后再移动到传入的中心点
        Intent intent = getIntent();
        // centerLocation is kept set so the first location fix knows not to override this view.
        if (intent.hasExtra("center")) {
            centerLocation = intent.getParcelableExtra("center");
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centerLocation, 15));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();

        // Stops any pending fix before the client is released.
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //必须要写
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //必须要写
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //必须要写
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 初始化数据;
     */
    private void initData() {
        // The map and its UI settings are configured only once, while aMap is still unset.
        if (aMap == null) {
            aMap = mMapView.getMap();
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            //隐藏缩放按钮
            aMap.getUiSettings().setScaleControlsEnabled(false);
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setLogoPosition(1);
            // The camera listener drives every list refresh after a pan, zoom or animation.
            aMap.setOnCameraChangeListener(onCameraChangeListener);
        }

        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                Util.printCurrentMethod(" 是时候展示用户自身坐标了");
                if (amapLocation != null) {
                    // An error code of 0 is the only case treated as a valid fix; any other code
                    // is only logged.
                    if (amapLocation.getErrorCode() == 0) {
                        userLocationLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                        if (userLocationMarker == null) {
                            userLocationMarker = aMap.addMarker(new MarkerOptions()
                                    .position(userLocationLatLng)
                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.hc_map_gps_location))
                                    .anchor(0.5f, 0.5f));
                        } else {
                            userLocationMarker.setPosition(userLocationLatLng);
                        }
                        //地图中心点是否是由传递进来参数确定
                        if (centerLocation == null) {
                            // No centre was passed in, so the map follows the user at zoom 15.
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userLocationLatLng, 15));
                        } else {
                            // A passed-in centre wins only for the first fix. Clearing it lets
                            // later fixes, such as those from the my-location button, recentre the
                            // map.
                            centerLocation = null;
                        }
                    } else {
                        //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                        Log.e("AmapError", "location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
                    }
                }
            }
        });

        //初始化AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        // Because once-location is set below, each startLocation call yields a single fix; the
        // my-location button relies on this by starting the client again.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(true);
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    private AMap.OnCameraChangeListener onCameraChangeListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            // Either refreshes the list or consumes the one-time skip set by a row tap.
            if (isCameraListener) {
                showSelectPoints(cameraPosition.target);
            } else {
                isCameraListener = true;
            }
        }

        private void showSelectPoints(final LatLng latLng) {
            GeocodeSearch geocodeSearch = new GeocodeSearch(CHSelectLocationActivity.this);
            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int code) {
                    ArrayList<SearchInfo> sourceData = new ArrayList<>();
                    // Only code 1000 fills the list; any other code loads an empty list, which
                    // clears what was shown.
                    if (code == 1000) {
                        RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                        List<PoiItem> poiItems = regeocodeAddress.getPois();
                        // The first entry stands for the exact camera target, with an empty POI id
                        // and the formatted address, so the user can pick a point that is not a
                        // POI.
                        SearchInfo info = new SearchInfo();
                        info.setPoiId("");
                        info.setName("[位置]");
                        info.setAddress(regeocodeAddress.getFormatAddress());
                        info.setPoint(new LatLonPoint(latLng.latitude, latLng.longitude));
                        sourceData.add(info);
                        for (PoiItem item : poiItems) {
                            SearchInfo poiInfo = new SearchInfo();
                            poiInfo.setPoiId(item.getPoiId());
                            poiInfo.setName(item.getTitle());
                            poiInfo.setPoint(item.getLatLonPoint());
                            // Province, city and snippet are joined without separators.
                            poiInfo.setAddress(item.getProvinceName() + item.getCityName() + item.getSnippet());
                            sourceData.add(poiInfo);
                        }
                    }
                    multipleRecycleAdapter.loadData(sourceData);
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                }
            });
            // Searches within a radius of 1000 around the camera target; the result arrives later
            // in onRegeocodeSearched.
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 1000.0F, "autonavi");
            geocodeSearch.getFromLocationAsyn(query);
        }
    };

    private void initListener() {
        iv_back.setOnClickListener(onClickListener);
        iv_myLocation.setOnClickListener(onClickListener);
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.hc_map_select_iv_back);
        iv_myLocation = (ImageView) findViewById(R.id.hc_map_select_iv_mylocation);
        mMapView = (MapView) findViewById(R.id.hc_map_select_mapView);
    }

    @Override
    public void onBackPressed() {
        // Back counts as a cancel, so the caller still gets a code 1 reply.
        result(null);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == iv_back.getId()) {
                result(null);
            } else if (v.getId() == iv_myLocation.getId()) {
                // Requests one more fix, which recentres the map because centerLocation is already
                // cleared.
                mLocationClient.startLocation();
            }
        }
    };

    /**
     * A non-null info reports success; null reports a cancel. The success object is wrapped by
     * HCMapUtil.responseJsCallSuccess, while the cancel object is sent as a raw JSON string.
     */
    private void result(SearchInfo info) {
        if (info != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("latitude", info.point.getLatitude());
                obj.put("longitude", info.point.getLongitude());
                obj.put("address", info.address);
                obj.put("name", info.name);
                obj.put("code", 0);
                obj.put("message", "success");
                if (callback != null) {
                    callback.invoke(HCMapUtil.responseJsCallSuccess("ok", obj));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject obj = new JSONObject();
                obj.put("code", 1);
                obj.put("message", "cancel");
                if (callback != null) {
                    callback.invoke(obj.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs on every path, including when building the JSON throws, so the screen always
        // closes.
        finish();
    }

    private void selectConfigAlert(final SearchInfo info) {
        // Cancel only dismisses the dialog and leaves the map open; Exit returns the item and
        // closes.
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage("确认选点成功，是否退出地图？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        result(info);
                    }
                }).show();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes the screen without a transition.
        overridePendingTransition(0, 0);
    }
}
