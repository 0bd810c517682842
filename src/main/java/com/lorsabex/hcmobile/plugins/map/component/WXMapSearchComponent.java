/*
 * Provides a Weex search-bar component that works with a parent map view component to search an
 * AMap map. Inside such a parent, tapping the bar opens a full-window search overlay. Typing in
 * the overlay requests input tips near the camera center. Tapping a tip runs a POI search or a
 * bus-line search, or drops a single address marker, and the new result replaces whatever the
 * previous search drew. The map reaches markers and any bus-line polyline through getMapHolder and
 * routes clicks back through gainClickStatus and cleanClickStatus. The history list is reloaded
 * from shared preferences each time the bar opens and written back by onBackPress.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.Gson;
import com.powyin.scroll.adapter.AdapterDelegate;
import com.powyin.scroll.adapter.MultipleRecycleAdapter;
import com.powyin.scroll.adapter.PowViewHolder;
import com.lorsabex.hcmobile.plugins.map.adapter.ViewHolderSearchHistory;
import com.lorsabex.hcmobile.plugins.map.adapter.ViewHolderSearchHistoryClean;
import com.lorsabex.hcmobile.plugins.map.adapter.ViewHolderSearchTip;
import com.lorsabex.hcmobile.plugins.map.util.BusLineOverlay;
import com.lorsabex.hcmobile.plugins.map.util.HCMapRecord;
import com.lorsabex.hcmobile.plugins.map.util.HCMapUtil;
import com.lorsabex.hcmobile.util.Util;
import com.lorsabex.hcmobile.widget.KeyBoardWatchLayout;
import com.lorsabex.inner_hcmobile.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host view is the inflated search bar. The map, the overlay and the drawn results are reached
 * through fields that initComponentHostView sets up.
 */
public class WXMapSearchComponent extends CHComponent<ViewGroup, Object>
{
    /**
     * Inflated search bar returned as the host view. onFinishLayout enlarges its height.
     */
    private ViewGroup host;

    private MapView mMapView;
    private AMap mMap;
    private Activity mActivity;

    /**
     * Overlay attached to the window's root view rather than inside the Weex layout, so it covers
     * the whole screen. It stays null when the parent is not a WXMapViewComponent, and the null
     * checks throughout rely on that.
     */
    private View searchUI;
    private View searchEmpty;
    private EditText searchInfo;
    /**
     * Null until the bar is first opened. Index 0 holds the most recent search term.
     */
    private List<String> searchHistory;
    private MultipleRecycleAdapter<Object> multipleRecycleAdapter;
    private KeyBoardWatchLayout keyboardWatch;


    /**
     * Markers of the current POI or address result. Position i holds result i, matching
     * mMarkListData, so a marker index also selects its data.
     */
    private List<Marker> mMarkList;
    /**
     * Polyline overlay of the current bus-line result, or null. cleanMark keeps this and mMarkList
     * from both holding a result at once.
     */
    private BusLineOverlay busLineOverlay;
    private List<?> mMarkListData;
    /**
     * Index into mMarkList of the highlighted marker. -1 means none is highlighted.
     */
    private int mSelectMark = -1;


    /**
     * Filled by setPath from the "points" property.
     */
    private List<LatLng> mPosition = new ArrayList<>();



    /**
     * Handles taps on list rows, which hold three kinds of item: a String history entry, a Tip
     * suggestion, or the plain Object added after the history.
     */
    private AdapterDelegate.OnItemClickListener<Object> onItemClickListener = new AdapterDelegate.OnItemClickListener<Object>() {
        @Override
        public void onClick(PowViewHolder<Object> clickHolder, Object data, int position, int viewCode) {
            if (data instanceof String) {
                // Setting the text fires textWatcher, which requests tips for the history term. So
                // a history tap refreshes the suggestions rather than searching directly.
                searchInfo.setText(data.toString());
            } else if (data instanceof Tip) {
                Tip tip = (Tip) data;
                // The tip type picks the action: 0 runs a POI search, 1 a bus-line search, and 2
                // marks the tip's own point. Any other value does nothing.
                switch (ViewHolderSearchTip.getTipType(tip)) {
                    case 0:
                        actionSearchPoi(tip);
                        break;
                    case 1:
                        actionIntoDrive(tip);
                        break;
                    case 2:
                        actionIntoAddress(tip);
                        break;

                }
            } else {
                // Only the in-memory list is cleared here. The empty history reaches preferences
                // when onBackPress next closes the overlay.
                if (searchHistory != null) {
                    searchHistory.clear();
                }
                multipleRecycleAdapter.clearData();
                searchEmpty.setVisibility(View.VISIBLE);
            }
        }


        void actionSearchPoi(final Tip tip) {
            // Searches for the tip's name, with no category, in the area HCMapRecord suggests.
            // Only the first page of up to 10 results is requested, which matches the ten marker
            // icons, so each result gets a distinct icon.
            PoiSearch.Query query = new PoiSearch.Query(tip.getName(), "", HCMapRecord.getInstance().getSuggestSearchArea());
            query.setPageSize(10);
            query.setPageNum(0);
            PoiSearch poiSearch = new PoiSearch(getContext(), query);
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult poiResult, int resultCode) {
                    Util.printCurrentMethod("onPoiSearched");
                    // A hit needs result code 1000 and a non-empty POI list. Anything else,
                    // including a null result, only shows a toast and leaves the previous markers
                    // on the map.
                    if (resultCode == 1000 && poiResult != null && poiResult.getPois() != null && poiResult.getPois().size() != 0) {
                        // The old markers and overlay are removed before new ones are drawn, so
                        // results from earlier searches never pile up.
                        cleanMark();
                        mMarkList = printPoiSearchResultToMap(poiResult.getPois());
                        mMarkListData = poiResult.getPois();

                        if (mMarkListData != null) {
                            List<LatLonPoint> points = new ArrayList<>();
                            for (PoiItem poi : poiResult.getPois()) {
                                points.add(poi.getLatLonPoint());
                            }
                            HCMapUtil.zoomToSpan(mMap, points);
                        }

                        // History records the edit-box text, not the tip name. The term moves to
                        // the front without duplication: with ["a","b"], searching "b" gives
                        // ["b","a"].
                        String searchInfoString = searchInfo.getText().toString().trim();
                        if (searchHistory != null && searchInfoString.length() > 0) {
                            searchHistory.remove(searchInfoString);
                            searchHistory.add(0, searchInfoString);
                        }

                        // Closes the overlay and saves the updated history, so the map with its
                        // new markers is what the user sees.
                        onBackPress();
                    } else {
                        Toast.makeText(getContext(), "搜索结果为空", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {
                }
            });
            poiSearch.searchPOIAsyn();
        }

        void actionIntoAddress(final Tip tip) {
            cleanMark();

            // A single marker with the first icon at index 0. lightMark restores poiIcon[0] for
            // it, so its icon stays consistent after deselection.
            mMarkList = Collections.singletonList(printPoiSearchResultToMap(tip.getPoint(), poiIcon[0]));
            mMarkListData = Collections.singletonList(tip);

            HCMapUtil.zoomToSpan(mMap, Collections.singletonList(tip.getPoint()));

            onBackPress();
        }

        void actionIntoDrive(final Tip tip) {
            // The bus-line query is limited to a city taken from the tip's district. Any text up
            // to and including the last "省" is dropped, so "XX省YY市" becomes "YY市".
            String city = tip.getDistrict();
            if (city != null && city.contains("省")) {
                city = city.substring(city.lastIndexOf("省") + 1, city.length());
            }
            BusLineQuery query = new BusLineQuery(tip.getName(), BusLineQuery.SearchType.BY_LINE_NAME, city);
            query.setPageSize(10);// 设置每页最多返回多少条结果
            query.setPageNumber(0);// 设置查第一页
            BusLineSearch busLineSearch = new BusLineSearch(getContext(), query);
            busLineSearch.setOnBusLineSearchListener(new BusLineSearch.OnBusLineSearchListener() {
                @Override
                public void onBusLineSearched(BusLineResult busLineResult, int resultCode) {
                    List<BusLineItem> buslineItems = busLineResult == null ? null : busLineResult.getBusLines();
                    // An empty line list under code 1000 and any other code both end in a toast.
                    // In those cases the previous result stays drawn.
                    if (resultCode == 1000) {
                        if (buslineItems == null || buslineItems.size() == 0) {
                            Toast.makeText(getContext(), "搜索 结果为空", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // pick the line whose first station is closest to the map center
                        LatLng centerLocation = HCMapRecord.getInstance().getMapCenterLocation();
                        LatLonPoint firstPoint = null;
                        double firstDistance = Double.MAX_VALUE;
                        BusLineItem result = null;
                        for (int dataIndex = 0; dataIndex < buslineItems.size(); dataIndex++) {
                            BusLineItem dataItem = buslineItems.get(dataIndex);
                            LatLonPoint dataPoint = null;
                            // Only lines with at least one station contribute a first-station
                            // point. Any other line keeps dataPoint null and never competes on
                            // distance.
                            if (dataItem != null && dataItem.getBusStations() != null && dataItem.getBusStations().size() > 0 && dataItem.getBusStations().get(0) != null) {
                                dataPoint = dataItem.getBusStations().get(0).getLatLonPoint();
                            }
                            // Until a line with a station is found, each line in turn becomes the
                            // candidate. If no line has a station, result ends as the last line.
                            if (firstPoint == null) {
                                result = dataItem;
                                firstPoint = dataPoint;
                            }
                            if (firstPoint != null && dataPoint != null) {
                                // Without a known map center, the first line that has a station is
                                // kept.
                                if(centerLocation == null) {
                                    break;
                                }
                                // Squared difference in degrees, used only for ranking. For a
                                // center (30.0, 120.0) and a station (30.1, 120.2), it is 0.01 +
                                // 0.04 = 0.05.
                                double dis = Math.pow(dataPoint.getLatitude() - centerLocation.latitude, 2) + Math.pow(dataPoint.getLongitude() - centerLocation.longitude, 2);
                                if (firstDistance > dis) {
                                    result = dataItem;
                                    firstPoint = dataPoint;
                                    firstDistance = dis;
                                }
                            }
                        }

                        cleanMark();
                        // The overlay is stored in a field so that getMapHolder can expose its
                        // polyline and cleanMark can remove it on the next search.
                        busLineOverlay = new BusLineOverlay(getContext(), mMap, result);
                        mMarkListData = Collections.singletonList(result);
                        busLineOverlay.addToMap();

                        if (result != null) {
                            HCMapUtil.zoomToSpan(mMap, (result.getDirectionsCoordinates()));
                        }

                        String searchInfoString = searchInfo.getText().toString().trim();
                        if (searchHistory != null && searchInfoString.length() > 0) {
                            searchHistory.remove(searchInfoString);
                            searchHistory.add(0, searchInfoString);
                        }

                        onBackPress();
                    } else {
                        Toast.makeText(getContext(), "搜索 结果为空", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            busLineSearch.searchBusLineAsyn();
        }
    };

    /**
     * Receives the suggestions requested by textWatcher. They replace the whole list, history
     * included.
     */
    private Inputtips.InputtipsListener tipListener = new Inputtips.InputtipsListener() {
        @Override
        public void onGetInputtips(List<com.amap.api.services.help.Tip> list, int i) {
            if (list != null && list.size() != 0) {
                List<Object> tips = new ArrayList<>(list);
                // Logs each tip's getter values. The tips themselves are passed on unchanged.
                for (int index = 0; index < tips.size(); index++) {
                    Util.printObjectGetMethod(tips.get(index));
                }
                multipleRecycleAdapter.loadData(tips);
                searchEmpty.setVisibility(View.GONE);
            } else {
                Toast.makeText(getContext(), "搜索结果为空", Toast.LENGTH_SHORT).show();
                // Showing the empty view and clearing the list keep a stale set of suggestions
                // from staying under a new query.
                searchEmpty.setVisibility(View.VISIBLE);
                multipleRecycleAdapter.clearData();
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Blank or whitespace-only input never reaches the tips service. The list is emptied
            // instead.
            String inputSearch = s == null ? null : s.toString().trim();
            if (inputSearch == null || inputSearch.length() == 0) {
                // On the first open the adapter does not exist yet, and the clearing setText call
                // still reaches here.
                if (multipleRecycleAdapter != null) {
                    multipleRecycleAdapter.clearData();
                }
                searchEmpty.setVisibility(View.VISIBLE);
                return;
            }

            // Suggestions are biased toward the current camera center and kept to its city by
            // setCityLimit.
            LatLng center = mMap.getCameraPosition().target;
            InputtipsQuery query = new InputtipsQuery(inputSearch, "");
            query.setLocation(new LatLonPoint(center.latitude, center.longitude));
            query.setCityLimit(true);
            Inputtips inputTips = new Inputtips(getContext(), query);
            inputTips.setInputtipsListener(tipListener);
            // Each keystroke sends its own request. Replies arrive in tipListener, each one
            // replacing the list.
            inputTips.requestInputtipsAsyn();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public WXMapSearchComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    /**
     * Returns true only when it actually hid a visible overlay. Callers can then tell whether the
     * back press was consumed.
     */
    @Override
    public boolean onBackPress() {
        if (searchUI != null && searchUI.getVisibility() != View.GONE) {
            searchUI.setVisibility(View.GONE);
            if (searchHistory != null) {
                SharedPreferences sp = getContext().getSharedPreferences("WXMapSearchComponent", Context.MODE_PRIVATE);
                // Saving as a set drops any duplicate entries before the history is written. It is
                // written as a JSON array, since a stored string set keeps no order.
                Set<String> his = new LinkedHashSet<>(searchHistory);
                // The JSON string under "searchHistoryList" is what the bar reads back first when
                // it opens.
                sp.edit().putString("searchHistoryList", new Gson().toJson(his)).apply();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected ViewGroup initComponentHostView(final Context context) {
        // The overlay, map and activity are wired only when this component sits directly inside a
        // map view component. The bar itself is always created below.
        if (getParent() != null && getParent() instanceof WXMapViewComponent) {
            mMapView = ((WXMapViewComponent) getParent()).getHostView();
            mMap = mMapView.getMap();
            if (context instanceof Activity) {
                mActivity = (Activity) context;
            }
            View root = mActivity.findViewById(android.R.id.content);
            // The overlay is added to the window's root view, above all Weex content. Because of
            // this, destroy, onActivityDestroy and removeVirtualComponent each detach it
            // explicitly.
            FrameLayout frameLayout = (FrameLayout) root.getRootView();
            searchUI = mActivity.getLayoutInflater().inflate(R.layout.hc_plugin_map_search_list, frameLayout, false);
            frameLayout.addView(searchUI, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            searchEmpty = searchUI.findViewById(R.id.hc_map_recycler_empty);
            // Starts hidden. The bar's click handler shows it.
            searchUI.setVisibility(View.GONE);
            // swallow clicks so they don't reach the map below
            searchUI.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            searchInfo = (EditText) searchUI.findViewById(R.id.hc_map_search_info);
            searchInfo.addTextChangedListener(textWatcher);
            keyboardWatch = (KeyBoardWatchLayout) searchUI.findViewById(R.id.hc_map_keyboard_water);
            searchUI.findViewById(R.id.hc_map_iv_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPress();
                }
            });
            // Searches the typed keywords directly. It requests tips for them, then passes a Tip
            // carrying only the name to the row-click handler, where
            // ViewHolderSearchTip.getTipType decides the action.
            searchUI.findViewById(R.id.hc_map_search_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String keywords = searchInfo.getText().toString().trim();
                    if (keywords.length() == 0) {
                        Toast.makeText(getContext(), "请输入关键字", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    textWatcher.onTextChanged(keywords, 0, 0, 0);
                    Tip tip = new Tip();
                    tip.setName(keywords);
                    onItemClickListener.onClick(null, tip, 0, 0);
                }
            });

            Util.printCurrentMethod("init preViewContent");
        }


        host = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.hc_plugin_map_search_bar, null);

        host.findViewById(R.id.hc_map_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the UI is already visible does nothing. This avoids reloading the
                // history over tips the user is browsing. Outside a map view there is no UI to open.
                if (searchUI != null && searchUI.getVisibility() != View.VISIBLE) {
                    searchUI.setVisibility(View.VISIBLE);
                    // Clearing the text fires textWatcher, which empties the list. This happens
                    // before the history is loaded below, so the history survives.
                    searchInfo.setText("");
                } else {
                    return;
                }

                // The adapter is built lazily on the first open and reused afterward.
                if (multipleRecycleAdapter == null) {
                    multipleRecycleAdapter = MultipleRecycleAdapter.getByViewHolder(mActivity, ViewHolderSearchTip.class, ViewHolderSearchHistory.class, ViewHolderSearchHistoryClean.class);
                    RecyclerView recyclerView = (RecyclerView) searchUI.findViewById(R.id.hc_map_recycler);
                    recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
                    recyclerView.setAdapter(multipleRecycleAdapter);
                    multipleRecycleAdapter.setOnItemClickListener(onItemClickListener);
                }

                SharedPreferences sp = getContext().getSharedPreferences("WXMapSearchComponent", Context.MODE_PRIVATE);
                // History is reread from preferences on every open, so edits made and saved by
                // onBackPress show up here, most recent first. A history saved earlier as a string
                // set is read from that set.
                String saved = sp.getString("searchHistoryList", null);
                // The array from Gson is copied into an ArrayList because Arrays.asList has a
                // fixed size. The POI and bus-line handlers need remove and add(0, ...) on this
                // list.
                searchHistory = saved != null ? new ArrayList<String>(Arrays.asList(new Gson().fromJson(saved, String[].class)))
                        : new ArrayList<String>(sp.getStringSet("searchHistory", new LinkedHashSet<String>()));
                List historys = searchHistory;
                multipleRecycleAdapter.loadData(historys);
                if (historys.size() == 0) {
                    searchEmpty.setVisibility(View.VISIBLE);
                } else {
                    searchEmpty.setVisibility(View.GONE);
                    // trailing item that clears the history
                    multipleRecycleAdapter.addData(multipleRecycleAdapter.getDataCount(), new Object());
                }

               // Opens the soft keyboard on the edit box through the watch layout.
               keyboardWatch.showKeyboard(searchInfo);
            }
        });

        Util.printCurrentMethod("init host");
        return host;
    }

    @Override
    public void destroy() {
        // Removes the overlay from the window root before the base teardown. Without this it would
        // stay on screen after the component is gone.
        if (searchUI != null && searchUI.getParent() != null) {
            ((ViewGroup) searchUI.getParent()).removeView(searchUI);
        }
        super.destroy();
    }

    @Override
    protected void onFinishLayout() {
        super.onFinishLayout();
        // Adds 10 dp to the laid-out height and keeps at least 50 dp, each dp value rounded to
        // pixels. At density 2, a 60 px height becomes 80 px and is then raised to 100 px.
        float density = getContext().getResources().getDisplayMetrics().density;
        host.getLayoutParams().height = host.getLayoutParams().height + (int) (10 * density + 0.5f);

        int minHeight = (int) (50 * density + 0.5f);
        if (host.getLayoutParams().height < minHeight) {
            host.getLayoutParams().height = minHeight;
        }
    }

    @WXComponentProp(name = "strokeColor")
    public void setStrokeColor(String strokeColorStr) {
    }

    @WXComponentProp(name = "lineWidth")
    public void setStrokeWeight(float width) {
    }

    @WXComponentProp(name = "lineJoinType")
    public void setLineJoinType(int lineJoinType) {
    }

    @WXComponentProp(name = "lineCapType")
    public void setLineCapType(int lineCapType) {
    }

    @WXComponentProp(name = "lineDashType")
    public void setLineDashType(int lineDashType) {
    }

    @WXComponentProp(name = "points")
    public void setPath(String path) {
        Util.printCurrentMethod(path);
        // Old points are dropped before parsing. A malformed entry stops the loop, leaving the
        // points parsed before it, and the exception is only logged.
        mPosition.clear();
        try {
            JSONArray jsonArray = new JSONArray(path);
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject object = jsonArray.getJSONObject(index);
                // Each element must be an object with "latitude" and "longitude" keys, for example
                // {"latitude":30,"longitude":120}.
                mPosition.add(new LatLng(object.getDouble("latitude"), object.getDouble("longitude")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getExtraUI(Object extraProperty) {
        return null;
    }

    @Override
    public List<Object> getMapHolder() {
        // Markers are listed first and the bus-line polyline last. The list is rebuilt on every
        // call and is empty when nothing is drawn.
        List<Object> list = new ArrayList<>();
        if (mMarkList != null) {
            list.addAll(mMarkList);
        }
        if (busLineOverlay != null && busLineOverlay.mBusLinePolyline != null) {
            list.add(busLineOverlay.mBusLinePolyline);
        }
        return list;
    }

    @Override
    public void gainClickStatus(Object mapHolder) {
        // Equality with the clicked object finds the marker's index. lightMark then swaps icons
        // and fires clickMarker.
        for (int index = 0; mMarkList != null && index < mMarkList.size(); index++) {
            Marker marker = mMarkList.get(index);
            if (marker.equals(mapHolder)) {
                lightMark(index);
                break;
            }
        }

        // The polyline turns dark red when it is the clicked object and goes back to the default
        // blue when anything else is clicked. Only a hit fires clickMarker.
        if (busLineOverlay != null && busLineOverlay.mBusLinePolyline != null) {
            if (busLineOverlay.mBusLinePolyline.equals(mapHolder)) {
                busLineOverlay.mBusLinePolyline.setColor(Color.argb(255, 170, 0, 0));
                HashMap<String, Object> event = new HashMap<>();
                event.put("postion", "1");
                event.put("log", "被发现了");
                getInstance().fireEvent(getRef(), "clickMarker", event);
            } else {
                busLineOverlay.mBusLinePolyline.setColor(Color.argb(255, 83, 126, 220));
            }
        }
    }

    @Override
    public void cleanClickStatus(Object mapHolder) {
        // Passing -1 restores the highlighted marker's numbered icon and leaves no marker
        // selected.
        lightMark(-1);
        if (busLineOverlay != null && busLineOverlay.mBusLinePolyline != null) {
            busLineOverlay.mBusLinePolyline.setColor(Color.argb(255, 83, 126, 220));
        }
    }

    @Override
    public void onActivityDestroy() {
        if (searchUI != null && searchUI.getParent() != null) {
            ((ViewGroup) searchUI.getParent()).removeView(searchUI);
        }
        super.onActivityDestroy();
    }

    @Override
    public void removeVirtualComponent() {
        if (searchUI != null && searchUI.getParent() != null) {
            ((ViewGroup) searchUI.getParent()).removeView(searchUI);
        }
        super.removeVirtualComponent();
    }

    private void lightMark(int position) {
        // Re-selecting the same index does nothing, so clickMarker is not fired twice for one
        // marker.
        if (position == mSelectMark) {
            return;
        }
        if (mMarkList != null && mSelectMark >= 0 && mSelectMark < mMarkList.size()) {
            // The previous marker gets back the numbered icon it was drawn with, using the same
            // modulo as printPoiSearchResultToMap. Index 12 maps to poiIcon[2].
            BitmapDescriptor bm = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getContext().getResources(), poiIcon[mSelectMark % poiIcon.length]));
            mMarkList.get(mSelectMark).setIcon(bm);
            Util.printCurrentMethod(" cancel click  " + mSelectMark);
        }
        mSelectMark = position;
        // The range check makes any out-of-range position, including -1, only record the new
        // selection without highlighting or firing an event.
        if (mMarkList != null && mSelectMark >= 0 && mSelectMark < mMarkList.size()) {
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.poi_marker_pressed));
            mMarkList.get(position).setIcon(descriptor);
            HashMap<String, Object> params = new HashMap<>();
            params.put("postion", "1");
            params.put("powyin", "you are best");
            getInstance().fireEvent(getRef(), "clickMarker", params);
            Util.printCurrentMethod(" light click  " + position);
        }
    }

    /**
     * Ten numbered marker icons. Result index i uses poiIcon[i % 10].
     */
    private static final int[] poiIcon = new int[]{R.mipmap.poi_marker_1, R.mipmap.poi_marker_2, R.mipmap.poi_marker_3, R.mipmap.poi_marker_4,
            R.mipmap.poi_marker_5, R.mipmap.poi_marker_6, R.mipmap.poi_marker_7, R.mipmap.poi_marker_8, R.mipmap.poi_marker_9, R.mipmap.poi_marker_10};

    private List<Marker> printPoiSearchResultToMap(List<PoiItem> list) {
        List<Marker> markers = new ArrayList<>();
        // A null list gives an empty marker list. Marker order follows the POI order, which
        // mMarkListData relies on.
        for (int index = 0; list != null && index < list.size(); index++) {
            markers.add(printPoiSearchResultToMap(list.get(index).getLatLonPoint(), poiIcon[index % poiIcon.length]));
        }
        return markers;
    }

    private Marker printPoiSearchResultToMap(LatLonPoint point, int iconRes) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(new LatLng(point.getLatitude(), point.getLongitude()));
        BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getContext().getResources(), iconRes));
        markerOption.icon(des);

        // The marker is drawn immediately. The caller must keep it in mMarkList so that cleanMark
        // can later remove it from the map.
        Marker marker = mMap.addMarker(markerOption);
        marker.setClickable(true);
        return marker;
    }

    /**
     * Clears both kinds of result. Resetting mSelectMark keeps lightMark from touching a removed
     * marker by a stale index.
     */
    private void cleanMark() {
        if (mMarkList != null) {
            for (Marker m : mMarkList) {
                m.remove();
            }
            mMarkList = null;
        }
        if (busLineOverlay != null) {
            busLineOverlay.removeFromMap();
            busLineOverlay = null;
        }
        mMarkListData = null;
        mSelectMark = -1;
    }

}
