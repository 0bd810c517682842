/*
 * Exposes map features to Weex JavaScript: each @JSMethod reads a JSON string or plain arguments,
 * does its work through the AMap SDK or by starting an Android activity, and answers through the
 * JSCallback with a payload built by HCMapUtil's success or error helpers. openMap and
 * pickLocation first request the permissions array through Util.askPermission and act only inside
 * the observer's onSuccess. The Cordova web view stored by setCordovaEnv is shared state that
 * openMap uses to turn relative page addresses into full ones. POI searches and location fixes
 * answer later, from AMap listeners, after the JS method has returned.
 */
package com.lorsabex.hcmobile.plugins.map.module;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.MainActivityNoSingle;
import com.lorsabex.hcmobile.center.model.EventExcuteJSString;
import com.lorsabex.hcmobile.plugins.map.CHMapActivity;
import com.lorsabex.hcmobile.plugins.map.CHSelectLocationActivity;
import com.lorsabex.hcmobile.plugins.map.dialog.SelectMapDialog;
import com.lorsabex.hcmobile.plugins.map.util.HCMapRecord;
import com.lorsabex.hcmobile.plugins.map.util.HCMapUtil;
import com.lorsabex.hcmobile.util.ConstObservable;
import com.lorsabex.hcmobile.util.JsonUtil;
import com.lorsabex.hcmobile.util.Util;
import com.lorsabex.inner_hcmobile.R;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WXAMap extends CHModule {

    /**
     * Requested together by openMap and pickLocation; both open their activity in onSuccess
     * without reading the granted flag, so only a failed request (onError) stops them.
     */
    private static final String[] permissions = new String[]{
        Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE};

    /**
     * Stored by setCordovaEnv and never set elsewhere in this class.
     */
    private CordovaInterface cordova;
    private CordovaWebView webView;

    /**
     * Must run before openMap for relative "url" and "hot" values to be resolved; while webView is
     * null they are passed to the map activity unchanged.
     */
    public void setCordovaEnv(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;

    }

    @JSMethod()
    public void log(String data) {
        Log.e("console.log: ", data);
    }

    //保存传入的android地图key
    @JSMethod
    public void inInitializeMap(String json, final JSCallback callback) {
        // Null or malformed json leaves pars null, so no key is saved, but the callback still
        // receives success.
        JSONObject pars = null;
        if (json != null) try {
            pars = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pars != null) {
            // optString yields an empty string when "android" is absent, and that empty value is
            // still passed to initOrSaveMapKey.
            String androidKey = pars.optString("android");
            HCMapRecord.getInstance().initOrSaveMapKey(androidKey);
        }
        if (callback != null) {
            callback.invoke(HCMapUtil.responseJsCallSuccess("success", null));
        }
    }

    //打开一个原生的页面 使用高德原生地图
    @JSMethod
    public void openMap(final String json, final JSCallback callback) {
        // Called with null here, unlike inInitializeMap, which passes the key sent from JS.
        HCMapRecord.getInstance().initOrSaveMapKey(null);
        // The current activity is captured once, before the permission request, and is later used
        // to build and start the Intent.
        final Context context = HcmobileApp.getActivity();
        // observeOn moves onSuccess and onError to the main thread, so the Intent is started on
        // the UI thread.
        Util.askPermission(context, permissions, "打开地图\n需要此权限")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    public void onSubscribe(Disposable d) {

                    }

                    public void onSuccess(Boolean isAllGranted) {
                        JSONObject pars = null;
                        if (json != null) try {
                            System.out.println(json + "    fuck you ");
                            pars = new JSONObject(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Missing or malformed json is answered with the error "json == null", and
                        // no activity is opened.
                        if (pars == null) {
                            if (callback != null) {
                                callback.invoke(HCMapUtil.responseJsCallError("json == null", null));
                            }
                            return;
                        }
                        try {
                            String mapUrl = pars.optString("url", "");

                            if ((mapUrl.startsWith("http") == false && mapUrl.startsWith("file") == false) && webView != null) {
                                String currUrl = webView.getUrl();
                                // The fragment is cut before the query, so the later "?" search
                                // sees only the part before "#".
                                int index = currUrl.indexOf("#");
                                if (index >= 0)
                                    currUrl = currUrl.substring(0, index);

                                index = currUrl.indexOf("?");
                                if (index >= 0)
                                    currUrl = currUrl.substring(0, index);


                                // A URL already ending in "/" is kept as the directory; otherwise
                                // everything after the last "/" (the page file) is dropped.
                                if (currUrl.endsWith("/") == false) {
                                    index = currUrl.lastIndexOf("/");
                                    if (index >= 0) {
                                        currUrl = currUrl.substring(0, index + 1);
                                    }
                                }

                                // A leading "/" is removed, so "/map.html" resolves against the
                                // current page's directory and not against the site root.
                                if (mapUrl.startsWith("/")) {
                                    mapUrl = mapUrl.substring(1);
                                }

                                // Each "../" climbs one directory: the trailing "/" is removed
                                // first, so lastIndexOf finds the parent's slash rather than the
                                // same one.
                                while (mapUrl.startsWith("../")) {
                                    mapUrl = mapUrl.substring(3);
                                    currUrl = currUrl.substring(0, currUrl.length() - 1);
                                    int index2 = currUrl.lastIndexOf("/");
                                    if (index2 >= 0) {
                                        currUrl = currUrl.substring(0, index2 + 1);
                                    }
                                }

                                mapUrl = currUrl + mapUrl;
                            }

                            // "hot" is resolved by the same steps as "url". An absent key gives
                            // "", which is not an http or file value, so with a web view it
                            // resolves to the page directory itself.
                            String hotMapUrl = pars.optString("hot", "");
                            if ((hotMapUrl.startsWith("http") == false && hotMapUrl.startsWith("file") == false) && webView != null) {
                                String currUrl = webView.getUrl();

                                int index = currUrl.indexOf("#");
                                if (index >= 0)
                                    currUrl = currUrl.substring(0, index);

                                index = currUrl.indexOf("?");
                                if (index >= 0)
                                    currUrl = currUrl.substring(0, index);


                                if (currUrl.endsWith("/") == false) {
                                    index = currUrl.lastIndexOf("/");
                                    if (index >= 0) {
                                        currUrl = currUrl.substring(0, index + 1);
                                    }
                                }

                                if (hotMapUrl.startsWith("/")) {
                                    hotMapUrl = hotMapUrl.substring(1);
                                }

                                while (hotMapUrl.startsWith("../")) {
                                    hotMapUrl = hotMapUrl.substring(3);
                                    currUrl = currUrl.substring(0, currUrl.length() - 1);
                                    int index2 = currUrl.lastIndexOf("/");
                                    if (index2 >= 0) {
                                        currUrl = currUrl.substring(0, index2 + 1);
                                    }
                                }

                                hotMapUrl = currUrl + hotMapUrl;
                            }


                            // Both resolved addresses travel as extras to CHMapActivity. Success
                            // is reported as soon as startActivity returns, not when the map page
                            // has loaded.
                            Intent intent = new Intent(context, CHMapActivity.class);
                            intent.putExtra(CHMapActivity.INTENT_DATA_URL, mapUrl);
                            intent.putExtra(CHMapActivity.INTENT_DATA_HOT_URL, hotMapUrl);
                            context.startActivity(intent);

                            if (callback != null) {
                                callback.invoke(HCMapUtil.responseJsCallSuccess("intent start success", null));
                            }
                        } catch (Exception e) {
                            // Any exception during resolution or while starting the activity is
                            // answered as an error instead of escaping the observer.
                            e.printStackTrace();
                            if (callback != null) {
                                callback.invoke(HCMapUtil.responseJsCallError("error on open intent", null));
                            }
                        }
                    }

                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.invoke(HCMapUtil.responseJsCallError("无法获取权限", null));
                        }
                    }
                });
    }


    @JSMethod()
    public void openURL(String url, JSCallback callback) {
        // A null or empty url is answered as an error.
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.invoke(HCMapUtil.responseJsCallError("openUrl empty args", true));
            }
            return;
        }
        // With a valid url the callback is never invoked, and with no current activity nothing
        // happens at all.
        Activity activity = HcmobileApp.getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, MainActivityNoSingle.class);
            // The url is handed to a new MainActivityNoSingle under the "launchUrl" extra.
            intent.putExtra("launchUrl", url);
            activity.startActivity(intent);
        }
    }

    @JSMethod()
    public void excuteJSMethod(String jsString, JSCallback callback) {
        // The Weex instance's context is compared by identity with the app's activity list to find
        // which activity hosts this page.
        Context currContext = this.mWXSDKInstance == null ? null : this.mWXSDKInstance.getContext();
        List<Activity> activityList = HcmobileApp.getActivityList();
        // Any of the three failures is answered with the same generic error; the log line records
        // which of them occurred.
        if (TextUtils.isEmpty(jsString) || currContext == null || activityList.size() == 0) {
            Log.e("powyin", "excuteJSMethod error " + TextUtils.isEmpty(jsString) + ":" + (currContext == null) + ":" + (activityList.size() == 0));
            if (callback != null) {
                callback.invoke(HCMapUtil.responseJsCallError("has same error", true));
            }
            return;
        }

        Activity target = null;

        // The search starts at the activity hosting this page and picks the first CordovaActivity
        // after it in list order. Example: list [A (Cordova), B (this page), C (other), D
        // (Cordova)] gives target D; A is never considered because it comes earlier.
        for (int i = 0; i < activityList.size(); i++) {
            Activity activity = activityList.get(i);
            if (activity == currContext) {
                for (int m = i + 1; m < activityList.size(); m++) {
                    Activity parent = activityList.get(m);
                    if (parent instanceof CordovaActivity) {
                        target = parent;
                        break;
                    }
                }
                // The outer loop stops at the first match. If no CordovaActivity follows the
                // current one, target stays null and the error branch runs.
                break;
            }
        }

        if (target == null) {
            Log.e("powyin", "excuteJSMethod miss target");

            if (callback != null) {
                callback.invoke(HCMapUtil.responseJsCallError("has same error", true));
            }
        } else {
            EventExcuteJSString event = new EventExcuteJSString();
            event.host = target;
            event.jsString = jsString;
            // Running the script is left to subscribers of ConstObservable.jsBridge, so success
            // here means the event was posted, not that the script ran.
            ConstObservable.jsBridge.onNext(event);

            if (callback != null) {
                callback.invoke(HCMapUtil.responseJsCallSuccess("success", true));
            }
            Log.e("powyin", "excuteJSMethod success ");
        }
    }


    @JSMethod
    public void convertCoordinate(String json, final JSCallback callback) {
        // Without a callback there is nowhere to send a result, so nothing is parsed.
        if (callback == null) {
            return;
        }

        Double latitude = JsonUtil.getJsonDouble(json, "latitude");
        Double longitude = JsonUtil.getJsonDouble(json, "longitude");
        Integer convertType = JsonUtil.getJsonInt(json, "type");

        // The type is checked before the coordinates, so a request missing both reports the
        // missing type.
        if (convertType == null) {
            callback.invoke(HCMapUtil.responseJsCallError("缺失type类型", "缺失type类型"));
            return;
        }

        if (latitude == null || longitude == null) {
            callback.invoke(HCMapUtil.responseJsCallError("缺失数据", "缺失数据"));
            return;
        }

        try {
            LatLng rawTrack = new LatLng(latitude, longitude);
            // HCMapUtil.convertCoordinateGCJ chooses the conversion from the numeric type.
            LatLng latLng = HCMapUtil.convertCoordinateGCJ(rawTrack, convertType);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("latitude", latLng.latitude);
            jsonObject.put("longitude", latLng.longitude);
            callback.invoke(HCMapUtil.responseJsCallSuccess("转换成功", jsonObject));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @JSMethod()
    public void close() {
        // Finishes the activity hosting this Weex instance; with no instance, or a context that is
        // not an Activity, nothing happens.
        Context context = this.mWXSDKInstance == null ? null : this.mWXSDKInstance.getContext();
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (activity != null) {
            activity.finish();
        }
    }


    @JSMethod()
    public void pickLocation(final JSCallback callback) {
        final Context context = HcmobileApp.getActivity();
        // No observeOn here, unlike openMap, so onSuccess runs on whatever thread askPermission
        // emits on.
        Util.askPermission(context, permissions, "打开地图\n需要此权限")
                .subscribe(new SingleObserver<Boolean>() {
                    public void onSubscribe(Disposable d) {

                    }

                    public void onSuccess(Boolean isAllGranted) {
                        Activity currActivity = HcmobileApp.getActivity();
                        // The callback travels through a static field of CHSelectLocationActivity
                        // rather than through the Intent, so a later pickLocation call replaces an
                        // earlier one still waiting.
                        CHSelectLocationActivity.callback = callback;
                        currActivity.startActivity(new Intent(context, CHSelectLocationActivity.class));
                        // hc_fade_no is used for both the enter and exit transitions of the
                        // picker.
                        currActivity.overridePendingTransition(R.anim.hc_fade_no, R.anim.hc_fade_no);
                    }

                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.invoke(HCMapUtil.responseJsCallError("无法获取权限", null));
                        }
                    }
                });
    }


    @JSMethod()
    public void calculateLineDistance(String startJson, String endJson, final JSCallback callback) {

        Log.v("getDistance", "" + startJson + ", " + endJson);

        // If either string fails to parse as JSON, result stays 0 and the callback still reports
        // success with distance 0. Missing keys become NaN through optDouble.
        float result = 0;
        try {
            JSONObject object = new JSONObject(startJson);
            LatLng start = new LatLng(object.optDouble("latitude") ,
                    object.optDouble("longitude"));
            object = new JSONObject(endJson);
            LatLng end = new LatLng(object.optDouble("latitude"),
                    object.optDouble("longitude"));

            // Straight-line distance between the two points, computed by AMapUtils.
            result = AMapUtils.calculateLineDistance(start ,end);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject object = new JSONObject();
        try {
            object.put("distance", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.invoke(HCMapUtil.responseJsCallSuccess("success", object));
        }
    }


    @JSMethod()
    public void poiKeywordsSearch(String json, final JSCallback callback) {

        String poiKeywords = JsonUtil.getJsonString(json, "keywords");
        String poiTypes = JsonUtil.getJsonString(json, "types");
        String searchCity = JsonUtil.getJsonString(json, "city");
        Boolean cityLimit = JsonUtil.getJsonBoolean(json, "cityLimit");
        Integer pageNum = JsonUtil.getJsonInt(json, "page");
        Integer pageSize = JsonUtil.getJsonInt(json, "offset");

        Log.d("powyin", "map search poi par: " + poiKeywords + " " + poiTypes + " " + searchCity + " " + cityLimit + " " + pageNum + "  " + pageSize);

        PoiSearch.Query query = new PoiSearch.Query(poiKeywords, poiTypes, searchCity);
        // An offset that is null, 1 or below becomes 20. Example: offset 1 gives 20, offset 5
        // stays 5.
        pageSize = (pageSize == null || pageSize <= 1) ? 20 : pageSize;
        query.setPageSize(pageSize);// 设置每页最多返回多少条poiitem
        // cityLimit defaults to true, keeping results inside searchCity unless JS passes false.
        query.setCityLimit(cityLimit == null ? true : cityLimit);// 设置查询结果是否限制在当前城市
        // A page number that is null or below 1 becomes 1.
        pageNum = (pageNum == null || pageNum < 1) ? 1 : pageNum;
        query.setPageNum(pageNum.intValue());// 设置查询页码

        // The search is built on the Weex instance's context; the same context is used later for
        // the empty-result toast.
        PoiSearch poiSearch = new PoiSearch(mWXSDKInstance.getContext(), query);

        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int code) {
                Util.printCurrentMethod("onPoiSearched");
                // 1000 is the success code checked here; any other code, or an empty list, shows a
                // toast and answers an error with the code.
                if (code == 1000 && poiResult != null && poiResult.getPois() != null && poiResult.getPois().size() != 0) {
                    ArrayList<PoiItem> poiItems = poiResult.getPois();
                    JSONArray jsonArray = new JSONArray();
                    // Each POI is copied into one JSON object. An item whose fields throw while
                    // being copied is skipped, so the array can hold fewer entries than poiItems.
                    for (PoiItem poiItem : poiItems) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("name", poiItem.getTitle());
                            jsonObject.put("typecode", poiItem.getTypeCode());
                            jsonObject.put("address", poiItem.getSnippet());
                            jsonObject.put("tel", poiItem.getTel());
                            jsonObject.put("shopID", poiItem.getShopID());
                            jsonObject.put("postcode", poiItem.getPostcode());
                            jsonObject.put("website", poiItem.getWebsite());
                            jsonObject.put("email", poiItem.getEmail());
                            jsonObject.put("province", poiItem.getProvinceName());
                            jsonObject.put("pcode", poiItem.getProvinceCode());
                            jsonObject.put("city", poiItem.getCityName());
                            jsonObject.put("citycode", poiItem.getCityCode());
                            jsonObject.put("district", poiItem.getAdName());
                            jsonObject.put("adcode", poiItem.getAdCode());
                            jsonObject.put("direction", poiItem.getDirection());
                            jsonObject.put("businessArea", poiItem.getBusinessArea());

                            JSONObject location = new JSONObject();
                            location.put("latitude", poiItem.getLatLonPoint().getLatitude());
                            location.put("longitude", poiItem.getLatLonPoint().getLongitude());

                            jsonObject.put("location", location);
                            jsonArray.put(jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (callback != null) {
                        callback.invoke(HCMapUtil.responseJsCallSuccess("success", jsonArray));
                    }
                } else {
                    Toast.makeText(mWXSDKInstance.getContext(), "搜索结果为空", Toast.LENGTH_SHORT).show();
                    if (callback != null) {
                        callback.invoke(HCMapUtil.responseJsCallError("搜索结果为空", code));
                    }
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
                if (callback != null) {
                    callback.invoke(HCMapUtil.responseJsCallError("search fail", "search fail"));
                }
                Log.d("powyin", "search un");
            }
        });
        // Starts the search in the background. The method returns at once, and the answer comes
        // later through onPoiSearched.
        poiSearch.searchPOIAsyn();
    }


    @JSMethod
    public void startPlanningPath(String json, JSCallback callback) {
        // The dialog receives the raw json and the callback and is shown over the current
        // activity; any answer to JS comes from SelectMapDialog.
        SelectMapDialog dialog = new SelectMapDialog(HcmobileApp.getActivity());
        dialog.configParmaForRouter(json, callback);
        dialog.show();
    }


    @JSMethod
    public void startNavi(String json, JSCallback callback) {
        // Same flow as startPlanningPath, but the dialog is set up for navigation instead of route
        // planning.
        SelectMapDialog dialog = new SelectMapDialog(HcmobileApp.getActivity());
        dialog.configParmaForNavigation(json, callback);
        dialog.show();
    }

    @JSMethod
    public void getUserLocation(String json, final JSCallback callback) {
        //初始化client
        AMapLocationClient locationClient = new AMapLocationClient(HcmobileApp.getApplication());
        // A new client is created for every call and uses the application context, so it does not
        // depend on the current activity.
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        //设置定位监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // The result is posted through HcmobileApp's handler, so the callback runs on that
                // handler's thread and not on the location listener's thread.
                HcmobileApp.getHandle().post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed fix (error code not 0) is answered as an error with AMap's code.
                        if (amapLocation.getErrorCode() != 0) {
                            callback.invoke(HCMapUtil.responseJsCallError(amapLocation.getErrorInfo(), amapLocation.getErrorCode()));
                            return;
                        }
                        // On success the payload holds only latitude and longitude.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("latitude", amapLocation.getLatitude());
                            jsonObject.put("longitude", amapLocation.getLongitude());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // callback is used without a null check.
                        callback.invoke(HCMapUtil.responseJsCallSuccess("success", jsonObject));
                    }
                });
            }
        });
        //设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //只定位一次
        locationOption.setOnceLocation(true);
        // High-accuracy mode with setOnceLocation(true) asks for a single fix, so the listener is
        // expected to answer once per call.
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
    }
}
