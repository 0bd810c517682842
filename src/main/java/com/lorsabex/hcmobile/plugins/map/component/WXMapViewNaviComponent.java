/*
 * Embeds an AMap navigation view in a Weex container so a page can pick a start and a target
 * place, choose driving, riding or walking, and then compute and run a route. The property
 * setters, the tip list and the mode buttons all lead into processNext. It either asks the user
 * for whichever endpoint is still missing or asks AMapNavi to calculate a route. The result comes
 * back through the AMapNaviListener callbacks, which draw the route, post it on EventBus and show
 * the start button. Text typed into the two edit boxes starts asynchronous input-tip queries that
 * fill the RecyclerView, and picking a tip sets the focused endpoint. ensureDirectShow is called
 * after each visibility change so the hc_map_direct view stays in step with the buttons and the
 * tip list.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.google.gson.Gson;
import com.powyin.scroll.adapter.AdapterDelegate;
import com.powyin.scroll.adapter.MultipleRecycleAdapter;
import com.powyin.scroll.adapter.PowViewHolder;
import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.plugins.map.mode.MapEvent;
import com.lorsabex.hcmobile.plugins.map.mode.NaviLocation;
import com.lorsabex.hcmobile.plugins.map.mode.ViewHolderSearchInfo;
import com.lorsabex.hcmobile.plugins.map.util.HCMapRecord;
import com.lorsabex.hcmobile.util.JsonUtil;
import com.lorsabex.hcmobile.util.Util;
import com.lorsabex.hcmobile.widget.KeyBoardWatchLayout;
import com.lorsabex.inner_hcmobile.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the AMapNavi listener in onInit. Only route success and failure, location
 * change and the logging callbacks do any work; the other overrides are empty.
 */
public class WXMapViewNaviComponent extends WXVContainer<ViewGroup> implements AMapNaviListener {
    private ViewGroup mRoot;
    private AMapNaviView mAMapNaviView;
    private AMap mAmap;
    private AMapNavi mAMapNavi;
    /**
     * Holds the route currently drawn on the map; each successful calculation removes it and
     * replaces it with a new overlay.
     */
    private RouteOverLay routeOverLay;
    private KeyBoardWatchLayout keyBoardWatchLayout;

    /**
     * Both markers are created together the first time a route is requested, so mEndMarker is
     * non-null exactly when mStartMarker is; a ride or walk failure removes both and resets them
     * to null.
     */
    private Marker mStartMarker;
    private Marker mEndMarker;
    private EditText map_navi_dir_start;
    private EditText map_navi_dir_target;
    private RecyclerView map_navi_recycler;
    /**
     * Supplies the input tips shown under the edit boxes; its data count decides whether the back
     * button closes the list or leaves the page, and whether a mode change recalculates.
     */
    private MultipleRecycleAdapter<Tip> multipleRecycleAdapter;


    public WXMapViewNaviComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected ViewGroup initComponentHostView(Context context) {
        // The null check makes onInit run once, so repeated calls return the same inflated tree
        // instead of building a second navigation view.
        if (mRoot == null) {
            onInit(context);
        }
        return mRoot;
    }

    @Override
    public void onActivityPause() {
        // Guidance is stopped on pause as well as the view, so it does not restart on resume;
        // onActivityResume only resumes the map view, and the user must press start again.
        mAMapNaviView.onPause();
        mAMapNavi.stopNavi();
    }

    @Override
    public void onActivityResume() {
        mAMapNaviView.onResume();
    }

    /**
     * Expects a JSON object such as {"android":"..."}; a missing "android" field passes the empty
     * string from optString, and malformed JSON is only logged.
     */
    @WXComponentProp(name = "apiKey")
    public void setApiKey(String json) {
        Util.printCurrentMethod(json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            String key = jsonObject.optString("android");
            HCMapRecord.getInstance().initOrSaveMapKey(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addSubView(View child, int index) {
        // Children of type CHEmptyViewGroup are dropped silently; every other child goes to the
        // normal container handling.
        if (!(child instanceof CHEmptyViewGroup))
            super.addSubView(child, index);
    }

    /**
     * The result is cast unchecked to whatever type the caller assigns it to, so a mismatched id
     * fails with ClassCastException at the call site.
     */
    private <K extends View> K findViewById(int id) {
        return mRoot.findViewById(id);
    }

    private View getCurrentFocus() {
        // Requires the inflated root's context to be an Activity, as inflate in onInit is given
        // the component's context.
        return ((Activity) mRoot.getContext()).getCurrentFocus();
    }


    private void onInit(Context context) {
        // Builds the whole UI: the edit boxes with the shared text watcher, the keyboard tracker,
        // the tip list, the buttons, then the navigation view and the AMapNavi singleton.
        mRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.activity_rest_calculate, null);
        map_navi_dir_start = findViewById(R.id.map_navi_dir_start);
        map_navi_dir_target = findViewById(R.id.map_navi_dir_target);
        map_navi_recycler = findViewById(R.id.map_navi_recycler);
        map_navi_dir_start.addTextChangedListener(textWatcher);
        map_navi_dir_target.addTextChangedListener(textWatcher);

        keyBoardWatchLayout = findViewById(R.id.hc_map_keyboard_water);
        keyBoardWatchLayout.setOnKeyBoardStatusListener(new KeyBoardWatchLayout.OnKeyBoardStatusListener() {
            // Last keyboard height reported by onFreshKeyBoardHei, net of the status bar; it is
            // used as the tip list's bottom margin while the keyboard is open.
            int keyboardHeight;

            @Override
            public void onShow(View view, boolean isOpenKeyBoard) {
                if (view instanceof EditText) {
                    if (isOpenKeyBoard) {
                        EditText editText = (EditText) view;
                        // Setting the box's own text again fires the text watcher, so opening the
                        // keyboard on a box re-runs the tip query for its current content.
                        editText.setText(editText.getText());
                    }
                }

                // Keeps the bottom of the tip list above the keyboard; layout params are
                // reassigned only when the margin actually changes, avoiding a layout pass on
                // every keyboard event.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) map_navi_recycler.getLayoutParams();
                if (isOpenKeyBoard) {
                    if (layoutParams.bottomMargin != keyboardHeight) {
                        layoutParams.bottomMargin = keyboardHeight;
                        map_navi_recycler.setLayoutParams(layoutParams);
                    }
                } else {
                    if (layoutParams.bottomMargin != 0) {
                        layoutParams.bottomMargin = 0;
                        map_navi_recycler.setLayoutParams(layoutParams);
                    }
                }
            }

            @Override
            public void onFreshKeyBoardHei(int height) {
                // For example, a reported height of 900 with a 60-pixel status bar stores 840 as
                // the margin.
                keyboardHeight = height - KeyBoardWatchLayout.getStatusBarHeight(context);
            }
        });


        multipleRecycleAdapter = MultipleRecycleAdapter.getByViewHolder((Activity) context, ViewHolderSearchInfo.class);
        // The first of two data observers: it paints the list white when it holds tips and
        // transparent when empty, then refreshes the direct view, which also depends on the data
        // count.
        multipleRecycleAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (multipleRecycleAdapter.getDataCount() != 0) {
                    map_navi_recycler.setBackgroundColor(0xffffffff);
                } else {
                    map_navi_recycler.setBackgroundColor(0x00ffffff);
                }
                ensureDirectShow();
            }
        });
        map_navi_recycler.setLayoutManager(new LinearLayoutManager(context));
        map_navi_recycler.setAdapter(multipleRecycleAdapter);
        multipleRecycleAdapter.setOnItemClickListener(itemClickListener);
        // The second observer hides or shows the list itself; both run on each dataset change
        // notification.
        multipleRecycleAdapter.registerAdapterDataObserver(adapterDataObserver);


        findViewById(R.id.map_navi_type_dirve).setOnClickListener(onClickListener);
        // Drive is marked selected to match the initial workType of 0.
        findViewById(R.id.map_navi_type_dirve).setSelected(true);
        findViewById(R.id.map_navi_type_ride).setOnClickListener(onClickListener);
        findViewById(R.id.map_navi_type_buxing).setOnClickListener(onClickListener);
        findViewById(R.id.map_navi_start_go).setOnClickListener(onClickListener);
        findViewById(R.id.map_navi_back).setOnClickListener(onClickListener);
        // Runs with the initial endpoint values; with no start yet it focuses the start box and
        // hides the start button.
        processNext();


        mAMapNaviView = findViewById(R.id.navi_view);
        // No saved state is passed, so the map view always starts fresh.
        mAMapNaviView.onCreate(null);
        mAMapNaviView.setAMapNaviViewListener(aMapNaviViewListener);

        AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();
        // A tilt of 0 keeps the guidance view flat rather than in a perspective mode.
        viewOptions.setTilt(0);
        mAMapNaviView.setViewOptions(viewOptions);
        View bar = findViewById(R.id.bar);
        int statusBarHeight = KeyBoardWatchLayout.getStatusBarHeight(context);
        // The bar view becomes a spacer exactly as tall as the status bar.
        bar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mAMapNaviView.getLayoutParams();
        // The params object is changed in place, shifting the navigation view down by the status
        // bar height so it is not drawn under it.
        layoutParams.topMargin = KeyBoardWatchLayout.getStatusBarHeight(context);

        mAmap = mAMapNaviView.getMap();
        mAmap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Only finished camera moves are recorded, so HCMapRecord holds the position where
                // each pan or zoom ended.
                HCMapRecord.getInstance().recordCurrentPosition(cameraPosition);
            }
        });
        // AMapNavi is a shared instance obtained with the application context; this component adds
        // itself as a listener here and removes itself in onActivityDestroy.
        mAMapNavi = AMapNavi.getInstance(HcmobileApp.getApplication());
        mAMapNavi.addAMapNaviListener(this);
        mAMapNavi.setUseInnerVoice(true);
        mAmap.getUiSettings().setZoomControlsEnabled(false);
        // Speed used only by emulated guidance, which the start button selects when the emulator
        // property is true.
        mAMapNavi.setEmulatorNaviSpeed(75);

        // Resumes the view straight away because the component's host view is built after any
        // activity resume callback.
        mAMapNaviView.onResume();
    }

    private void processNext() {
        // Clears any open tip list first; the data observers then hide the list and refresh the
        // direct view.
        multipleRecycleAdapter.clearData();
        // A latitude of exactly 0 is treated as an endpoint that is not yet set; the start is
        // prompted for before the target, and each prompt returns early without calculating.
        if (startLocation.latitude == 0) {
            keyBoardWatchLayout.showKeyboard(map_navi_dir_start);
            map_navi_dir_start.setText(startLocation.title);
            findViewById(R.id.map_navi_start_go).setVisibility(View.GONE);
            ensureDirectShow();
            return;
        }
        if (targetLocation.latitude == 0) {
            keyBoardWatchLayout.showKeyboard(map_navi_dir_target);
            map_navi_dir_target.setText(targetLocation.title);
            findViewById(R.id.map_navi_start_go).setVisibility(View.GONE);
            ensureDirectShow();
            return;
        }

        int strategy = 0;
        // If strategyConvert throws, strategy stays 0 and driving still uses it.
        try {
            strategy = mAMapNavi.strategyConvert(true, false, false, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A negative strategy skips marker placement and route calculation, but the keyboard is
        // still hidden below.
        if (strategy >= 0) {
            if (mStartMarker == null) {
                mStartMarker = mAmap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(HcmobileApp.getApplication().getResources(), R.drawable.start))));
                mEndMarker = mAmap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(HcmobileApp.getApplication().getResources(), R.drawable.end))));
            }

            NaviLatLng startPoint = new NaviLatLng(startLocation.latitude, startLocation.longitude);
            mStartMarker.setPosition(new LatLng(startLocation.latitude, startLocation.longitude));
            NaviLatLng endPoint = new NaviLatLng(targetLocation.latitude, targetLocation.longitude);
            mEndMarker.setPosition(new LatLng(targetLocation.latitude, targetLocation.longitude));

            // 0 drives with one start, one end and no waypoints, 1 rides, 2 walks; the answer
            // arrives later in onCalculateRouteSuccess or onCalculateRouteFailure.
            switch (workType) {
                case 0:
                    mAMapNavi.calculateDriveRoute(Collections.singletonList(startPoint), Collections.singletonList(endPoint), Collections.<NaviLatLng>emptyList(), strategy);
                    needMoveCemare = true;
                    break;

                case 1:
                    mAMapNavi.calculateRideRoute(startPoint, endPoint);
                    needMoveCemare = true;
                    break;

                case 2:
                    mAMapNavi.calculateWalkRoute(startPoint, endPoint);
                    needMoveCemare = true;
                    break;
            }
        }
        System.out.println("::::::::::::::::::::::::::::::::::::::::::::: step  " + (3));

        // Reached only once both endpoints are set, so the keyboard closes when a route is
        // requested.
        keyBoardWatchLayout.hideKeyboard();
        ensureDirectShow();
    }

    private void ensureDirectShow() {
        // hc_map_direct is shown only when one of the start button, the ride-unavailable or
        // walk-unavailable views is visible and no tips are listed. For example, a successful
        // route with an empty list shows it, and typing that loads tips hides it again.
        View directGo = findViewById(R.id.map_navi_start_go);
        View unableRad = findViewById(R.id.hc_map_unable_rad);
        View unableBie = findViewById(R.id.hc_map_unable_buxing);
        if (directGo.getVisibility() == View.VISIBLE || unableRad.getVisibility() == View.VISIBLE || unableBie.getVisibility() == View.VISIBLE) {
            if (multipleRecycleAdapter.getDataCount() != 0) {
                findViewById(R.id.hc_map_direct).setVisibility(View.GONE);
            } else {
                findViewById(R.id.hc_map_direct).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.hc_map_direct).setVisibility(View.GONE);
        }
    }


    /**
     * Endpoints filled by the properties, by the location fix or by a picked tip; picking a tip
     * replaces the whole object rather than editing it.
     */
    private NaviLocation startLocation = new NaviLocation();
    private NaviLocation targetLocation = new NaviLocation();
    /**
     * Travel mode chosen by the mode buttons: 0 drive, 1 ride, 2 walk; it selects both the route
     * call and the time label that gets updated.
     */
    private int workType;

    @WXComponentProp(name = "startLocation")
    public void onStartLocation(String json) {
        // The title is overwritten on every call, but the coordinates change only when both
        // latitude and longitude are present.
        startLocation.title = JsonUtil.getJsonString(json, "title");
        Double lat = JsonUtil.getJsonDouble(json, "latitude");
        Double lon = JsonUtil.getJsonDouble(json, "longitude");
        if (lat != null && lon != null) {
            startLocation.latitude = lat;
            startLocation.longitude = lon;
            // The watcher is detached while the text is set so that filling in the box does not
            // start a tip query.
            map_navi_dir_start.removeTextChangedListener(textWatcher);
            map_navi_dir_start.setText(startLocation.title);
            map_navi_dir_start.addTextChangedListener(textWatcher);
        }

        // An empty value asks for a single high-accuracy location fix, which later becomes the
        // start under the title 我的位置.
        if (TextUtils.isEmpty(json)) {
            AMapLocationClient mLocationClient = new AMapLocationClient(getContext());
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            mLocationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(final AMapLocation aMapLocation) {
                    startLocation.title = "我的位置";
                    startLocation.latitude = aMapLocation.getLatitude();
                    startLocation.longitude = aMapLocation.getLongitude();

                    map_navi_dir_start.removeTextChangedListener(textWatcher);
                    map_navi_dir_start.setText(startLocation.title);
                    map_navi_dir_start.addTextChangedListener(textWatcher);

                    // processNext is posted to the app handler rather than called directly from
                    // the location callback.
                    HcmobileApp.getHandle().post(new Runnable() {
                        @Override
                        public void run() {
                            processNext();
                        }
                    });
                }
            });
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
            mLocationOption.setOnceLocation(true);
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();
        }
        // Runs at once as well; if the fix has not arrived yet, this prompts on the start box
        // until the posted call follows.
        processNext();
    }

    @WXComponentProp(name = "targetLocation")
    public void onTargetLocation(String json) {
        targetLocation.title = JsonUtil.getJsonString(json, "title");
        if (!TextUtils.isEmpty(targetLocation.title)) {
            // The target title arrives URL-encoded, so, for example, "A%20B" is shown as "A B".
            targetLocation.title = Uri.decode(targetLocation.title);
        }

        Double lat = JsonUtil.getJsonDouble(json, "latitude");
        Double lon = JsonUtil.getJsonDouble(json, "longitude");
        if (lat != null && lon != null) {
            targetLocation.latitude = lat;
            targetLocation.longitude = lon;
            map_navi_dir_target.removeTextChangedListener(textWatcher);
            map_navi_dir_target.setText(targetLocation.title);
            map_navi_dir_target.addTextChangedListener(textWatcher);
        }
        processNext();
    }


    /**
     * Chooses emulated guidance over GPS when the start button is pressed.
     */
    private boolean debug = false;

    @WXComponentProp(name = "emulator")
    public void emulator(boolean debug) {
        System.out.println("vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv " + debug);
        this.debug = debug;
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // The view is paused and this listener removed before the view is destroyed, so no
        // navigation callback reaches a destroyed view; a failing onDestroy is only logged so the
        // navigator is still stopped and destroyed.
        mAMapNaviView.onPause();
        mAMapNavi.removeAMapNaviListener(this);
        try {
            mAMapNaviView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAMapNavi.stopNavi();
        mAMapNavi.destroy();
    }

    private boolean needMoveCemare = true;
    private AMapNaviPath naviPath;


    @Override
    public void onInitNaviFailure() {
    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onStartNavi(int i) {
    }

    @Override
    public void onEndEmulatorNavi() {
    }

    /**
     * Counts location updates to throttle what is posted to EventBus.
     */
    int count = 0;

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
        // Posts only every fifth update: counts 0, 5, 10 and so on send an event, the four in
        // between are dropped.
        if ((count++) % 5 == 0) {
            MapEvent event = new MapEvent();
            // Type 1 carries a location as JSON; onCalculateRouteSuccess uses type 0 for a path.
            event.type = 1;
            event.jsonInfo = new Gson().toJson(aMapNaviLocation);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onGetNavigationText(int i, String s) {
    }

    @Override
    public void onGetNavigationText(String s) {
    }

    @Override
    public void onArriveDestination() {
        System.out.println(":::::::::::::::::::::::::::::::::::" + "onArriveDestination");
    }

    @Override
    public void onArrivedWayPoint(int i) {
        System.out.println(":::::::::::::::::::::::::::::::::::" + "onArrivedWayPoint");
    }

    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {
        System.out.println(":::::::::::::::::::::::::::::::::::" + "onCalculateRouteSuccess");
        // Only the first route id is used; an empty array changes nothing.
        if (routeIds.length > 0) {
            // Clears both unavailable views and shows the start button, so an earlier failure
            // message goes away once a route is found.
            findViewById(R.id.hc_map_unable_buxing).setVisibility(View.GONE);
            findViewById(R.id.hc_map_unable_rad).setVisibility(View.GONE);
            findViewById(R.id.map_navi_start_go).setVisibility(View.VISIBLE);
            ensureDirectShow();

            naviPath = mAMapNavi.getNaviPaths().get(routeIds[0]);
            mAmap.moveCamera(CameraUpdateFactory.changeTilt(0));

            // The previous overlay is removed first so only the new route is drawn.
            if (routeOverLay != null) {
                routeOverLay.removeFromMap();
            }

            routeOverLay = new RouteOverLay(mAmap, naviPath, mRoot.getContext());
            routeOverLay.setTrafficLine(false);
            routeOverLay.addToMap();
            // The route must be selected before guidance can follow it when start is pressed.
            mAMapNavi.selectRouteId(routeIds[0]);//路线计算成功后选择默认路线
            mAMapNaviView.displayOverview();

            MapEvent event = new MapEvent();
            event.type = 0;
            event.jsonInfo = new Gson().toJson(naviPath);
            EventBus.getDefault().post(event);

            // The whole time is divided by 60 with integer division, so 754 becomes 12分钟 on the
            // label of the current mode.
            switch (workType) {
                case 0: {
                    ((TextView) findViewById(R.id.map_navi_type_dirve_time)).setText((naviPath.getAllTime() / 60) + "分钟");
                }
                break;
                case 1: {
                    ((TextView) findViewById(R.id.map_navi_type_ride_time)).setText((naviPath.getAllTime() / 60) + "分钟");
                }
                break;
                case 2: {
                    ((TextView) findViewById(R.id.map_navi_type_buxing_time)).setText((naviPath.getAllTime() / 60) + "分钟");
                }
                break;
            }
        }
    }

    @Override
    public void onCalculateRouteFailure(int i) {
        System.out.println(":::::::::::::::::::::::::::::::::::" + "onCalculateRouteFailure");
        // Only riding and walking react; a driving failure leaves the markers, map and buttons as
        // they were.
        switch (workType) {
            case 1: {
                // Markers are removed and nulled so the next processNext creates fresh ones after
                // clear() has wiped the map, including the route overlay.
                mStartMarker.remove();
                mEndMarker.remove();
                mStartMarker = null;
                mEndMarker = null;
                mAMapNaviView.getMap().clear();
                findViewById(R.id.hc_map_unable_buxing).setVisibility(View.GONE);
                // Shows the riding-unavailable view and hides the start button, so the direct view
                // is recomputed.
                findViewById(R.id.hc_map_unable_rad).setVisibility(View.VISIBLE);
                findViewById(R.id.map_navi_start_go).setVisibility(View.GONE);
                ensureDirectShow();
            }
            break;

            case 2: {
                mStartMarker.remove();
                mEndMarker.remove();
                mStartMarker = null;
                mEndMarker = null;
                mAMapNaviView.getMap().clear();

                // Same reset as the riding case, except the walking-unavailable view is the one
                // shown.
                findViewById(R.id.hc_map_unable_buxing).setVisibility(View.VISIBLE);
                findViewById(R.id.hc_map_unable_rad).setVisibility(View.GONE);
                findViewById(R.id.map_navi_start_go).setVisibility(View.GONE);
                ensureDirectShow();
            }
            break;
        }

    }

    @Override
    public void notifyParallelRoad(int i) {
        System.out.println(":::::::::::::::::::::::::::::::::::" + "notifyParallelRoad");
    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] cameraInfos) {
        for (AMapNaviCameraInfo cameraInfo : cameraInfos) {
        }
    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] amapServiceAreaInfos) {
        System.out.println(":::::::::::::::::::::::::::::::::::" + "onServiceAreaUpdate ");
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {
    }


    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {
        System.out.println("OnUpdateTrafficFacility ::::::::::::: " + aMapNaviTrafficFacilityInfo.toString());
    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {
        System.out.println("OnUpdateTrafficFacility 2 ::::::::::::: " + trafficFacilityInfo.toString());
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {
        System.out.println("OnUpdateTrafficFacility 3 ::::::::::::: " + aMapNaviTrafficFacilityInfos.toString());
    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {
    }

    @Override
    public void hideCross() {
    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {
    }

    @Override
    public void hideModeCross() {
    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {
    }

    @Override
    public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {
    }


    @Override
    public void hideLaneInfo() {
    }

    /**
     * The overloads that take an AMapCalcRouteResult are empty; all route handling is in the
     * int-based versions above.
     */
    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {
    }

    @Override
    public void onGpsOpenStatus(boolean b) {
    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {
    }

    @Override
    public void onPlayRing(int index) {
    }

    @Override
    public void onReCalculateRouteForYaw() {
        System.out.println(":::::::::::::::::::::::::::::::::::" + "onReCalculateRouteForYaw");
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
        System.out.println(":::::::::::::::::::::::::::::::::::" + "onReCalculateRouteForTrafficJam");
    }

    @Override
    public void onTrafficStatusUpdate() {
    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {
    }

    //=============================================view interface============================================

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each mode button switches workType and the selection highlight, and recalculates
            // only when no tip list is open, so a change made while choosing a place waits until a
            // tip is picked.
            if (v.getId() == R.id.map_navi_type_dirve) {
                workType = 0;
                findViewById(R.id.map_navi_type_ride).setSelected(false);
                findViewById(R.id.map_navi_type_buxing).setSelected(false);
                v.setSelected(true);
                if (multipleRecycleAdapter.getDataCount() == 0) {
                    processNext();
                }
            }

            if (v.getId() == R.id.map_navi_type_ride) {
                workType = 1;
                findViewById(R.id.map_navi_type_dirve).setSelected(false);
                findViewById(R.id.map_navi_type_buxing).setSelected(false);
                v.setSelected(true);
                if (multipleRecycleAdapter.getDataCount() == 0) {
                    processNext();
                }
            }

            if (v.getId() == R.id.map_navi_type_buxing) {
                workType = 2;
                findViewById(R.id.map_navi_type_ride).setSelected(false);
                findViewById(R.id.map_navi_type_dirve).setSelected(false);
                v.setSelected(true);
                if (multipleRecycleAdapter.getDataCount() == 0) {
                    processNext();
                }
            }

            if (v.getId() == R.id.map_navi_start_go) {
                // 2 runs the emulator, 1 navigates by GPS
                if (debug) {
                    mAMapNavi.startNavi(2);
                } else {
                    mAMapNavi.startNavi(1);
                }
                // Hides the input panel while guiding; onNaviCancel shows it again.
                findViewById(R.id.map_navi_content).setVisibility(View.GONE);
                findViewById(R.id.map_navi_start_go).setVisibility(View.GONE);
                ensureDirectShow();
            }

            if (v.getId() == R.id.map_navi_back) {
                // The first back press closes an open tip list and restores both boxes to the
                // stored titles; with no list open it is passed on to the activity.
                if (multipleRecycleAdapter.getDataCount() != 0) {
                    multipleRecycleAdapter.clearData();
                    keyBoardWatchLayout.hideKeyboard();

                    map_navi_dir_start.removeTextChangedListener(textWatcher);
                    map_navi_dir_start.setText(startLocation.title);
                    map_navi_dir_start.addTextChangedListener(textWatcher);
                    map_navi_dir_target.removeTextChangedListener(textWatcher);
                    map_navi_dir_target.setText(targetLocation.title);
                    map_navi_dir_target.addTextChangedListener(textWatcher);
                    ensureDirectShow();
                } else {
                    ((Activity) mRoot.getContext()).onBackPressed();
                }
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            try {
                // A query is sent only when the trimmed text equals the focused view's full text,
                // which limits queries to the box being edited. For example, "abc " with a
                // trailing space trims to "abc" and sends nothing.
                String newText = charSequence.toString().trim();
                View focus = getCurrentFocus();
                String focusText = focus instanceof TextView ? ((TextView) focus).getText().toString() : "";
                if (!TextUtils.isEmpty(newText) && newText.equals(focusText)) {
                    String hcMapInCity = HCMapRecord.getInstance().getSuggestSearchArea();
                    // With no suggested search area on record, tips are looked up in 杭州.
                    if (TextUtils.isEmpty(hcMapInCity)) {
                        hcMapInCity = "杭州";
                    }
                    InputtipsQuery inputQuery = new InputtipsQuery(newText, hcMapInCity);
                    Inputtips inputTips = new Inputtips(HcmobileApp.getApplication(), inputQuery);
                    inputTips.setInputtipsListener(tipsListener);
                    inputTips.requestInputtipsAsyn();
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    private Inputtips.InputtipsListener tipsListener = new Inputtips.InputtipsListener() {
        @Override
        public void onGetInputtips(List<Tip> tipList, int rCode) {
            // 1000 is the success code
            if (rCode == 1000) {
                try {
                    List<Tip> tips = new ArrayList<>();
                    for (Tip info : tipList) {
                        if (info.getPoint() == null) {
                            continue;
                        }
                        tips.add(info);
                    }
                    // If no usable tip remains, the adapter keeps its current data instead of
                    // being emptied.
                    if (!tips.isEmpty()) {
                        multipleRecycleAdapter.loadData(tips);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };


    private RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (multipleRecycleAdapter.getDataCount() == 0) {
                // INVISIBLE keeps the list's space in the layout while empty.
                map_navi_recycler.setVisibility(View.INVISIBLE);
            } else {
                map_navi_recycler.setVisibility(View.VISIBLE);
            }
        }
    };

    private AdapterDelegate.OnItemClickListener<Tip> itemClickListener = new AdapterDelegate.OnItemClickListener<Tip>() {
        @Override
        public void onClick(PowViewHolder<Tip> holder, Tip data, int index, int type) {
            // The tip goes to whichever box holds focus; when neither box has focus, only
            // processNext runs.
            if (getCurrentFocus() == map_navi_dir_start) {
                startLocation = new NaviLocation();
                startLocation.title = data.getName();

                startLocation.longitude = data.getPoint().getLongitude();
                startLocation.latitude = data.getPoint().getLatitude();

                map_navi_dir_start.removeTextChangedListener(textWatcher);
                map_navi_dir_start.setText(startLocation.title);
                map_navi_dir_start.addTextChangedListener(textWatcher);
            }

            if (getCurrentFocus() == map_navi_dir_target) {
                targetLocation = new NaviLocation();
                targetLocation.title = data.getName();

                targetLocation.longitude = data.getPoint().getLongitude();
                targetLocation.latitude = data.getPoint().getLatitude();

                map_navi_dir_target.removeTextChangedListener(textWatcher);
                map_navi_dir_target.setText(targetLocation.title);
                map_navi_dir_target.addTextChangedListener(textWatcher);
            }
            // With the start just set this moves on to prompting for the target; once both are set
            // it requests a route.
            processNext();
        }
    };

    private AMapNaviViewListener aMapNaviViewListener = new AMapNaviViewListener() {
        @Override
        public void onNaviSetting() {

        }

        @Override
        public void onNaviMapMode(int i) {

        }

        @Override
        public void onNaviCancel() {
            // Cancelling guidance brings back the input panel and the start button, so the same
            // route can be started again.
            mAMapNavi.stopNavi();
            findViewById(R.id.map_navi_content).setVisibility(View.VISIBLE);
            findViewById(R.id.map_navi_start_go).setVisibility(View.VISIBLE);
            ensureDirectShow();
        }

        @Override
        public boolean onNaviBackClick() {
            return false;
        }

        @Override
        public void onNaviTurnClick() {

        }

        @Override
        public void onNextRoadClick() {

        }

        @Override
        public void onScanViewButtonClick() {

        }

        @Override
        public void onLockMap(boolean b) {

        }

        @Override
        public void onNaviViewLoaded() {

        }

        @Override
        public void onMapTypeChanged(int i) {

        }

        @Override
        public void onNaviViewShowMode(int i) {

        }
    };
}
