/*
 * Lets the user pick a start point and a destination through AMap input-tip search, calculates a
 * driving or riding route between them, draws it, and starts GPS or emulated navigation. Typing in
 * either text field sends an async tip query, and the results that have coordinates fill the
 * recycler. Tapping a tip stores it into whichever field has focus and calls processNext.
 * processNext asks for the next missing location or, once both are set, positions the markers and
 * requests a route. The route-success callback draws the overlay, selects the route and zooms the
 * camera once per request, and the go button then starts navigation on that selected route.
 */
package com.lorsabex.hcmobile.plugins.map.navi;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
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
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.powyin.scroll.adapter.AdapterDelegate;
import com.powyin.scroll.adapter.MultipleRecycleAdapter;
import com.powyin.scroll.adapter.PowViewHolder;
import com.lorsabex.hcmobile.plugins.map.mode.NaviLocation;
import com.lorsabex.hcmobile.plugins.map.mode.ViewHolderSearchInfo;
import com.lorsabex.hcmobile.plugins.map.util.HCMapUtil;
import com.lorsabex.hcmobile.util.Util;
import com.lorsabex.inner_hcmobile.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RestRouteShowActivity extends Activity implements AMapNaviListener {

    /**
     * When true, the go button starts emulated navigation at the speed set in onCreate instead of
     * GPS navigation.
     */
    private boolean debug = false;
    private AMapNavi mAMapNavi;
    ///////////////////////////////////////////////////////////////////////////
    // 导航
    ///////////////////////////////////////////////////////////////////////////
    AMapNaviView mAMapNaviView;
    /**
     * Of these view callbacks only cancel has any effect; the rest are left empty.
     */
    AMapNaviViewListener aMapNaviViewListener = new AMapNaviViewListener() {
        @Override
        public void onNaviSetting() {

        }

        @Override
        public void onNaviCancel() {
            // Cancelling from the navigation view stops the navigation session on the shared
            // AMapNavi instance.
            mAMapNavi.stopNavi();
        }

        @Override
        public boolean onNaviBackClick() {
            return false;
        }

        @Override
        public void onNaviMapMode(int naviMode) {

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
    }


    ;

    /**
     * Route mode, where 0 is drive and 1 is ride. The type buttons set it and processNext's switch
     * reads it; any other value requests no route.
     */
    private int workType;
    /**
     * processNext treats a latitude of 0 as "not chosen yet", so a location is only complete once
     * a clicked tip has filled it.
     */
    NaviLocation startLocation = new NaviLocation();

    NaviLocation targetLocation = new NaviLocation();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startLocation.title = "";
        setContentView(R.layout.activity_rest_calculate);
        map_navi_dir_start = this.findViewById(R.id.map_navi_dir_start);
        map_navi_dir_target = this.findViewById(R.id.map_navi_dir_target);
        map_navi_recycler = findViewById(R.id.map_navi_recycler);

        // Both fields share one watcher, so typing in either one starts a tip search.
        map_navi_dir_start.addTextChangedListener(textWatcher);
        map_navi_dir_target.addTextChangedListener(textWatcher);
        multipleRecycleAdapter = MultipleRecycleAdapter.getByViewHolder(this, ViewHolderSearchInfo.class);
        map_navi_recycler.setLayoutManager(new LinearLayoutManager(this));
        map_navi_recycler.setAdapter(multipleRecycleAdapter);
        multipleRecycleAdapter.setOnItemClickListener(itemClickListener);


        // The observer hides the list whenever the adapter reports that it holds no data.
        multipleRecycleAdapter.registerAdapterDataObserver(adapterDataObserver);

        findViewById(R.id.map_navi_type_dirve).setOnClickListener(onClickListener);
        // Drive is preselected to match workType's initial value of 0.
        findViewById(R.id.map_navi_type_dirve).setSelected(true);
        findViewById(R.id.map_navi_type_ride).setOnClickListener(onClickListener);
        findViewById(R.id.map_navi_start_go).setOnClickListener(onClickListener);

        // This call must return early, because mAMapNavi and the two markers it uses for route
        // calculation are only created further down.
        processNext();


        ///////////////////////////////////////////////////////////////////////////
        // 初始化 导航服务
        ///////////////////////////////////////////////////////////////////////////

        mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
        // The navigation view needs the activity's lifecycle calls forwarded to it. It is resumed
        // once at the end of onCreate and paused and destroyed in onDestroy.
        mAMapNaviView.onCreate(savedInstanceState);
        mAMapNaviView.setAMapNaviViewListener(aMapNaviViewListener);


        AMapNaviViewOptions options = new AMapNaviViewOptions();
        // A tilt of 0 keeps the map flat; onCalculateRouteSuccess also resets the tilt to 0 before
        // it draws.
        options.setTilt(0);
        mAMapNaviView.setViewOptions(options);
        mAmap = mAMapNaviView.getMap();

        ///////////////////////////////////////////////////////////////////////////
        // 起点 终点 标记
        ///////////////////////////////////////////////////////////////////////////
        mStartMarker = mAmap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.start))));
        // Both markers are added without a position; processNext moves them onto the chosen points
        // before each route calculation.
        mEndMarker = mAmap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.end))));

        // AMapNavi is obtained as an instance tied to the application context. This activity
        // registers itself as the listener here and removes itself in onDestroy.
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        mAMapNavi.addAMapNaviListener(this);
        mAMapNavi.setUseInnerVoice(true);
        // The emulator speed only matters when debug makes the go button start emulated
        // navigation.
        mAMapNavi.setEmulatorNaviSpeed(75);

        mAMapNaviView.onResume();

    }

    EditText map_navi_dir_start;
    EditText map_navi_dir_target;

    RecyclerView map_navi_recycler;

    MultipleRecycleAdapter<Tip> multipleRecycleAdapter;

    /**
     * The field that has focus decides which location the tapped tip replaces. If neither field
     * has focus, nothing is stored, but processNext still runs.
     */
    AdapterDelegate.OnItemClickListener<Tip> itemClickListener = new AdapterDelegate.OnItemClickListener<Tip>() {
        @Override
        public void onClick(PowViewHolder<Tip> viewHolder, Tip item, int p, int type) {
            if (getCurrentFocus() == map_navi_dir_start) {
                startLocation = new NaviLocation();
                startLocation.title = item.getName();
                startLocation.longitude = item.getPoint().getLongitude();
                startLocation.latitude = item.getPoint().getLatitude();
                // The watcher is detached while the chosen name is written into the field, so the
                // programmatic text change does not start another tip search.
                map_navi_dir_start.removeTextChangedListener(textWatcher);
                map_navi_dir_start.setText(startLocation.title);
                map_navi_dir_start.addTextChangedListener(textWatcher);
            }

            if (getCurrentFocus() == map_navi_dir_target) {
                targetLocation = new NaviLocation();
                targetLocation.title = item.getName();
                targetLocation.longitude = item.getPoint().getLongitude();
                targetLocation.latitude = item.getPoint().getLatitude();
                map_navi_dir_target.removeTextChangedListener(textWatcher);
                map_navi_dir_target.setText(targetLocation.title);
                map_navi_dir_target.addTextChangedListener(textWatcher);
            }
            processNext();
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Each text change sends a new async query with the trimmed text, and the results arrive
        // in tipsListener. Blank text sends nothing, and any Throwable is printed rather than
        // thrown.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                String newText = s.toString().trim();
                if (!TextUtils.isEmpty(newText)) {
                    // The query passes the fixed city string 杭州 alongside the user's text.
                    InputtipsQuery inputquery = new InputtipsQuery(newText, "杭州");
                    Inputtips inputTips = new Inputtips(RestRouteShowActivity.this.getApplicationContext(), inputquery);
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

    Inputtips.InputtipsListener tipsListener = new Inputtips.InputtipsListener() {
        @Override
        public void onGetInputtips(List<Tip> tipList, int rCode) {
            if (rCode == 1000) {// 正确返回
                try {
                    ArrayList<Tip> data = new ArrayList<>();
                    for (Tip tip : tipList) {
                        // Tips without a point are dropped, because the click handler reads
                        // getPoint() to fill the location.
                        if (tip.getPoint() == null) continue;
                        data.add(tip);
                    }
                    // If nothing is left after filtering, the list already shown stays unchanged
                    // rather than being cleared.
                    if (!data.isEmpty()) {
                        multipleRecycleAdapter.loadData(data);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };

    RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (multipleRecycleAdapter.getDataCount() == 0) {
                // INVISIBLE hides the list but keeps its layout space.
                map_navi_recycler.setVisibility(View.INVISIBLE);
            } else {
                map_navi_recycler.setVisibility(View.VISIBLE);
            }
        }
    };


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switching the mode updates the button selection and calls processNext, so the route
            // is recalculated at once if both locations are set.
            if (v.getId() == R.id.map_navi_type_ride) {
                workType = 1;
                findViewById(R.id.map_navi_type_dirve).setSelected(false);
                v.setSelected(true);
                processNext();
            }

            if (v.getId() == R.id.map_navi_type_dirve) {
                workType = 0;
                findViewById(R.id.map_navi_type_ride).setSelected(false);
                v.setSelected(true);
                processNext();
            }

            // The go button starts navigation on the route selected in onCalculateRouteSuccess and
            // hides the search panel.
            if (v.getId() == R.id.map_navi_start_go) {
                // 2: 模拟导航, 1: GPS 导航
                if (debug) {
                    mAMapNavi.startNavi(2);
                } else {
                    mAMapNavi.startNavi(1);
                }
                findViewById(R.id.map_navi_content).setVisibility(View.GONE);
            }
        }
    };

    private AMap mAmap;

    private Marker mStartMarker;
    private Marker mEndMarker;

    /**
     * Advances the selection flow one step. With no start set, it focuses the start field and
     * disables go. With a start but no target, it does the same for the target field. With both
     * set, it moves the markers, requests a route for workType, hides the keyboard and enables go.
     * For example, after the user taps a start tip, the second branch opens the keyboard on the
     * target field.
     */
    private void processNext() {
        // The suggestion list is emptied at every step, so old tips never stay under the field
        // that is now active.
        multipleRecycleAdapter.clearData();
        if (startLocation.latitude == 0) {
            ////////////////////////////////////////
            // 选择输入框处理
            ////////////////////////////////////////
            Util.showKeyboard(map_navi_dir_start);
            // The watcher stays attached here, so a non-empty title also starts a fresh tip search
            // for that text.
            map_navi_dir_start.setText(startLocation.title);
            findViewById(R.id.map_navi_start_go).setEnabled(false);
            System.out.println("::::::::::::::::::::::::::::::::::::::::::::: step  1");

            return;
        }


        if (targetLocation.latitude == 0) {
            Util.showKeyboard(map_navi_dir_target);
            map_navi_dir_target.setText(targetLocation.title);
            findViewById(R.id.map_navi_start_go).setEnabled(false);
            System.out.println("::::::::::::::::::::::::::::::::::::::::::::: step  2");

            return;
        }

        int strategy = 0;
        // strategy stays 0 if the conversion throws. A negative result skips the route request,
        // yet the go button below is still enabled.
        try {
            strategy = mAMapNavi.strategyConvert(true, false, false, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (strategy >= 0) {

            NaviLatLng startLatLng = new NaviLatLng(startLocation.latitude, startLocation.longitude);
            mStartMarker.setPosition(new LatLng(startLocation.latitude, startLocation.longitude));
            NaviLatLng endLatLng = new NaviLatLng(targetLocation.latitude, targetLocation.longitude);
            mEndMarker.setPosition(new LatLng(targetLocation.latitude, targetLocation.longitude));


            // Driving goes through the list-based API with no waypoints; riding takes the two
            // points directly. Both set needMoveCemare so that the next success callback zooms the
            // camera.
            switch (workType) {
                case 0: {
                    mAMapNavi.calculateDriveRoute(Collections.singletonList(startLatLng),
                            Collections.singletonList(endLatLng),
                            Collections.emptyList(),
                            strategy);
                    needMoveCemare = true;
                }
                break;
                case 1:
                    mAMapNavi.calculateRideRoute(startLatLng, endLatLng);
                    needMoveCemare = true;
                    break;
                default:
                    break;
            }

        }

        System.out.println("::::::::::::::::::::::::::::::::::::::::::::: step  3");
        Util.hideKeyboard(this);
        findViewById(R.id.map_navi_start_go).setEnabled(true);
    }


    @Override
    protected void onDestroy() {
        // The listener is removed before the view and the navigator are torn down, so no callback
        // reaches this activity after it is destroyed.
        super.onDestroy();
        mAMapNaviView.onPause();
        mAMapNavi.removeAMapNaviListener(this);
        mAMapNaviView.onDestroy();
        mAMapNavi.stopNavi();
        mAMapNavi.destroy();
    }


    ///////////////////////////////////////////////////////////////////////////
    // 路径规划 监听
    ///////////////////////////////////////////////////////////////////////////

    private AMapNaviPath naviPath;
    private RouteOverLay routeOverLay;
    /**
     * Cleared after one zoom, so later success callbacks that processNext did not request keep the
     * current camera.
     */
    private boolean needMoveCemare = true;

    /**
     * The result-object callbacks are left empty; the route is handled in the int-array and int
     * overloads further down.
     */
    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    /**
     * notifyParallelRoad, onReCalculateRouteForYaw and onReCalculateRouteForTrafficJam only print
     * a marker line to standard output.
     */
    @Override
    public void notifyParallelRoad(int i) {
        System.out.println(":::::::::::::::::::::::::::::::::::notifyParallelRoad");
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }


    @Override
    public void onReCalculateRouteForYaw() {
        System.out.println(":::::::::::::::::::::::::::::::::::onReCalculateRouteForYaw");
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
        System.out.println(":::::::::::::::::::::::::::::::::::onReCalculateRouteForTrafficJam");
    }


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
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onGetNavigationText(int i, String s) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    /**
     * Uses only the first returned route id. It draws that route, selects it for navigation and,
     * if processNext has set needMoveCemare, zooms the camera to fit it once.
     */
    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {
        System.out.println(":::::::::::::::::::::::::::::::::::onCalculateRouteSuccess");

        if (routeIds.length > 0) {
            // getNaviPaths() is a map keyed by route id, so the id looks up the matching path.
            naviPath = mAMapNavi.getNaviPaths().get(routeIds[0]);
            mAmap.moveCamera(CameraUpdateFactory.changeTilt(0));

            // The previous overlay is removed first, so recalculated routes do not pile up on the
            // map.
            if (routeOverLay != null) {
                routeOverLay.removeFromMap();
            }

            routeOverLay = new RouteOverLay(mAmap, naviPath, this);
            routeOverLay.setTrafficLine(false);
            routeOverLay.addToMap();


            // Selecting the route here is what makes the later startNavi from the go button follow
            // this path.
            mAMapNavi.selectRouteId(routeIds[0]);

            if (needMoveCemare) {
                needMoveCemare = false;
                List<LatLonPoint> allPointList = new ArrayList<>();
                NaviLatLng start = naviPath.getStartPoint();
                NaviLatLng end = naviPath.getEndPoint();

                // The full latitude and longitude span between the endpoints.
                double spanLat = end.getLatitude() - start.getLatitude();
                // Each midpoint halves both values before adding them. The span may be negative,
                // which only swaps the two corners below.
                double spanLon = end.getLongitude() - start.getLongitude();
                double midLat = end.getLatitude() / 2 + start.getLatitude() / 2;
                double midLon = end.getLongitude() / 2 + start.getLongitude() / 2;

                // The corners are the midpoint minus and plus the full span, giving a box twice
                // the endpoints' extent. For example, start (30.0, 120.0) and end (30.2, 120.4)
                // give spans of 0.2 and 0.4 and a midpoint of (30.1, 120.2), so the corners are
                // (29.9, 119.8) and (30.3, 120.6). That leaves margin around the route before the
                // box is passed to HCMapUtil.zoomToSpan.
                allPointList.add(new LatLonPoint(midLat - spanLat, midLon - spanLon));
                allPointList.add(new LatLonPoint(midLat + spanLat, midLon + spanLon));
                HCMapUtil.zoomToSpan(mAmap, allPointList);
            }


        }
    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
        System.out.println(":::::::::::::::::::::::::::::::::::onCalculateRouteFailure");
        // The toast shows the raw error code from the navigator.
        Toast.makeText(getApplicationContext(), "计算路线失败，errorcode＝" + errorCode, Toast.LENGTH_SHORT).show();
    }

    /**
     * The cross, lane, mode-cross, voice-text and ring callbacks from here to the end are left
     * empty, so this activity adds nothing to them.
     */
    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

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

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onPlayRing(int i) {

    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {

    }

    @Override
    public void hideModeCross() {

    }
}
